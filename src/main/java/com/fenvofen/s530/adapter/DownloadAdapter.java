/*
 * Binds DvrFile entries to grid cells built from item_photo for an AdapterView. Each cell shows a
 * Glide thumbnail from the entry's uri, a badge picked by name prefix, a caption derived from the
 * name, and a check box only for selected entries. getView inflates and sizes a cell once, keeps
 * its child views in a HolderView tag, and rebinds every field when the view is reused.
 */
package com.fenvofen.s530.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvofen.dvrlib.data.DvrFile;
import com.fenvofen.s530.R;
import com.fenvofen.s530.utils.CommonUtil;
import com.fenvofen.s530.utils.ScreenUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {

    private Context context;
    private List<DvrFile> mList;

    public DownloadAdapter(Context context, List<DvrFile> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never reached for it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an item's id changes if the list is reordered.
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        HolderView h;
        if (convertView == null) {
            h = new HolderView();
            // Inflated without a parent, so the root's own layout size is not applied; the square
            // size set below takes its place.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
            h.itme_iv01 = convertView.findViewById(R.id.itme_iv01);
            h.iv_general = convertView.findViewById(R.id.iv_general);
            h.itme_tv01 = convertView.findViewById(R.id.itme_tv01);
            h.checkBox = convertView.findViewById(R.id.itme_ck01);
            convertView.setTag(h);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) h.itme_iv01.getLayoutParams();
            // Thumbnail width is a third of the screen width less the 12dp dimension, and height
            // is 9/16 of that: with a 1080 px screen and 36 px for the dimension, (1080 − 36) / 3
            // = 348 wide and 348 * 9 / 16 = 195 high.
            param.width = (int) ((ScreenUtil.getScreenWidth(context) - context.getResources().getDimension(R.dimen.dimen_12dp)) / 3);
            param.height = param.width * 9 / 16;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Cells are square at a third of the screen width, for example 360 × 360 on a 1080 px
            // screen.
            layoutParams.width = ScreenUtil.getScreenWidth(context) / 3;
            layoutParams.height = ScreenUtil.getScreenWidth(context) / 3;
            convertView.setLayoutParams(layoutParams);
        } else {
            h = (HolderView) convertView.getTag();
        }
        String fileName;
        // strDate takes precedence over the name taken from the uri.
        if (mList.get(position).strDate != null) {
            fileName = mList.get(position).strDate;
        } else {
            fileName = CommonUtil.getFileName(mList.get(position).uri);
        }
        //按文件名前缀显示正常/紧急标识
        h.iv_general.setVisibility(View.VISIBLE);
        if (fileName.startsWith("NOR_")) {
            h.iv_general.setImageResource(R.drawable.image_general);
        } else if (fileName.startsWith("EVT_")) {
            h.iv_general.setImageResource(R.drawable.iamge_emergency);
        } else {
            // Badge visibility is reset above each time, because a reused view may still hide it
            // from an earlier row.
            h.iv_general.setVisibility(View.GONE);
        }
        // Once the prefixes and the .MP4/.JPG extensions are removed, a yyyyMMdd_HHmmss stamp is
        // left and reformatted as yyyy-MM-dd HH:mm:ss; if parsing fails, the caption is the
        // stripped name.
        fileName = fileName.replace("PHO_", "").replace("NOR_", "").replace("EVT_", "").replace(".MP4", "").replace(".JPG", "");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat("yyyyMMdd_HHmmss").parse(fileName));
            fileName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(cal.getTimeInMillis()));
        } catch (ParseException e) {
        }
        h.itme_tv01.setText(fileName);
        // Both branches set state so a reused view does not keep the previous row's check mark.
        if (mList.get(position).isSelect) {
            h.checkBox.setChecked(true);
            h.checkBox.setVisibility(View.VISIBLE);
        } else {
            h.checkBox.setChecked(false);
            h.checkBox.setVisibility(View.GONE);
        }
        Glide.with(context)
                .setDefaultRequestOptions(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.load_photo)
                        .placeholder(R.drawable.load_photo))
                .load(mList.get(position).uri)
                .into(h.itme_iv01);
        return convertView;
    }

    /**
     * Holds the child views looked up once per inflated cell.
     */
    class HolderView {

        ImageView itme_iv01;
        ImageView iv_general;
        TextView itme_tv01;
        CheckBox checkBox;
    }
}
