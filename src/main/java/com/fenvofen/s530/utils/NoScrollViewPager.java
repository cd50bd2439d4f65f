/*
 * ViewPager whose swiping can be switched off at runtime through the public noScroll flag. While
 * the flag is set the pager neither intercepts nor consumes touches, so child views get them and
 * unhandled ones go back up to the parents.
 */
package com.fenvofen.s530.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    public boolean noScroll;// 表示是否需要禁用 ViewPager 的滑动功能，这里默认是 false，即只要可以滑动就不禁用

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        noScroll = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {// 拦截触摸事件
        if (noScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }


}
