/*
 * Base fragment that inflates the layout given by getContentView and runs initView and then
 * initEvent inside onCreateView, before the view is returned. The inflated root is kept so that
 * subclasses can look up child views by id.
 */
package com.fenvofen.library.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

abstract public class BaseFragment extends Fragment {

    private View mView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(getContentView(), container, false);
        init(mView);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Looks up views in mView, which is set only in onCreateView; before that, mView is null and
     * the call throws.
     */
    protected <T extends View> T findViewById(@IdRes int id) {
        return mView.findViewById(id);
    }

    /**
     * Runs during onCreateView, before onViewCreated and before the view is attached.
     */
    protected void init(@NonNull View view) {
        initView(view);
        initEvent();
    }

    abstract protected int getContentView();

    abstract protected void initView(@NonNull View view);

    abstract protected void initEvent();

}
