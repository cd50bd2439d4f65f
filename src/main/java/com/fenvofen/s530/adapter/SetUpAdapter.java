/*
 * Drives an expandable settings list with twelve fixed title rows, each with a fixed array of
 * option labels, all read from string resources once at construction. The current device state is
 * held in an EntityGetData. For rows 0 to 4, the child views use it to mark the chosen option with
 * a check icon and the c8e8e8e color. For rows 9 and 10, they add values to the labels instead.
 * Callers construct the adapter, then call setUpdate whenever fresh state arrives. Until then, a
 * freshly constructed EntityGetData drives the marks.
 */
package com.fenvofen.s530.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvofen.dvrlib.utils.CacheUtil;
import com.fenvofen.s530.R;
import com.fenvofen.s530.entity.EntityGetData;
import com.fenvofen.s530.utils.LanguageUtil;

public class SetUpAdapter extends BaseExpandableListAdapter {

	/**
	 * Used for resources, inflation, the cache-size lookup and the package version lookup. It must
	 * stay valid as long as the adapter is bound.
	 */
	private Context context;
	// 父选项列表数据
	private String[] groups = null;
	// 子选项列表数据
	private String[][] children = null;
	/**
	 * Holds the latest state that child views read on every bind. It starts as a new EntityGetData
	 * and is replaced only by setUpdate.
	 */
	private EntityGetData entityGetData;

	/**
	 * Builds all labels immediately, so the context must already give access to resources when the
	 * adapter is created.
	 */
	public SetUpAdapter(Context context) {
		this.context = context;
		initData();
	}

	// 初始化数据,显示列表的数据源
	private void initData() {
		entityGetData = new EntityGetData();
		// The order of this array defines every group position used below. For example, index 5 is
		// the cache row and index 10 is the version row, so inserting or reordering a title shifts
		// all the numeric checks in getGroupView and getChildView.
		groups = new String[]{context.getResources().getString(R.string.cyclic_recording_time), context.getResources().getString(R.string.car_stop_record_time),
				context.getResources().getString(R.string.resolution), context.getResources().getString(R.string.gravity_sensor_setting), context.getResources().getString(R.string.language_setting),
				context.getResources().getString(R.string.clear_cache), context.getResources().getString(R.string.modify_wlan_password), context.getResources().getString(R.string.error_log), context.getResources().getString(R.string.format_tf_card), context.getResources().getString(R.string.tf_total_capacity),
				context.getResources().getString(R.string.about_version), context.getResources().getString(R.string.about_us)};

		// Row i holds the options of group i and must keep the same length as groups. The empty
		// rows at indices 5 to 8 make getChildrenCount return zero, so those groups have nothing
		// to expand.
		children = new String[][]{
				{context.getResources().getString(R.string.one_minute), context.getResources().getString(R.string.three), context.getResources().getString(R.string.five)},
				{"60s", "120s", "180s"},
				{"720P 30FPS", "1080P 30FPS"},
				{context.getResources().getString(R.string.height), context.getResources().getString(R.string.middle), context.getResources().getString(R.string.low)},
				{context.getResources().getString(R.string.chinese), context.getResources().getString(R.string.english)},
				{},
				{},
				{},
				{},
				{context.getResources().getString(R.string.nor_used), context.getResources().getString(R.string.evt_used), context.getResources().getString(R.string.php_used)},
				{context.getResources().getString(R.string.app_revision), context.getResources().getString(R.string.soc_revision), context.getResources().getString(R.string.muc_revision)},
				{context.getResources().getString(R.string.contact_us), context.getResources().getString(R.string.user_agreement), context.getResources().getString(R.string.privacy_police)},
		};
	}

	/**
	 * Replaces the whole state object and asks the list to rebind its visible rows, which is how
	 * new check marks and sizes reach the screen.
	 */
	public void setUpdate(EntityGetData entityGetData) {
		this.entityGetData = entityGetData;
		this.notifyDataSetChanged();
	}

	// 获取父选项的个数
	@Override
	public int getGroupCount() {
		// Always twelve, since neither array is changed after initData.
		return groups.length;
	}

	/**
	 * 获取父选项的数据
	 * 
	 * position 父选项的位置
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	/**
	 * 获取父选项的id
	 * 
	 * position 父选项的位置
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// The position itself is used as the id. The arrays never change after construction, so a
		// position always names the same row.
		return groupPosition;
	}

	/**
	 * 获取子选项数据
	 * 
	 * groupPosition 父选项的位置 childPosition 子选项的位置
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	/**
	 * 获取子选项的id
	 * 
	 * groupPosition 父选项的位置 childPosition 子选项的位置
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Returns only the child's position within its group.
		return childPosition;
	}

	/**
	 * 获取子选项的个数
	 * 
	 * groupPosition 父选项的位置
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns zero for groups 5 to 8, because their rows are empty arrays.
		return children[groupPosition].length;
	}

	/**
	 * 判断子选项是否可以被选择
	 * 
	 * groupPosition 父选项的位置 childPosition 子选项的位置
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 判断Item的Id是否稳定
	 */
	@Override
	public boolean hasStableIds() {
		// Holds because ids are positions over data that never changes.
		return true;
	}

	/**
	 * 获取父选项的视图
	 * 
	 * groupPosition 父选项的位置 isExpanded 是否展开
	 * 
	 * convertView 当前View parent 父节点
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupViewHolder groupViewHolder;
		// Inflates and looks up the child views only when the list has no view to recycle.
		// Otherwise it reuses the holder stored in the tag, so every field set below must be reset
		// on each bind.
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_set_up_group, null);
			groupViewHolder.tvTitle = convertView.findViewById(R.id.title);
			groupViewHolder.ivNext = convertView.findViewById(R.id.iv_next);
			groupViewHolder.totalCacheSize = convertView.findViewById(R.id.totalCacheSize);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		groupViewHolder.tvTitle.setText(groups[groupPosition]);
		// These rows keep the down arrow whatever their expanded state. For the other rows, the
		// arrow flips between up and down with isExpanded.
		if (groupPosition == 6 || groupPosition == 7 || groupPosition == 8 || groupPosition == 5 || groupPosition == 11 || groupPosition == 12) {
			groupViewHolder.ivNext.setImageResource(R.mipmap.group_down);
			if (groupPosition == 5) {
				try {
					// Computed on every bind of row 5. If the lookup throws, the stack trace is
					// printed and the text is not set by this call.
					String totalCacheSize = CacheUtil.getTotalCacheSize(context);
					groupViewHolder.totalCacheSize.setText(totalCacheSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A recycled view may come from row 5 and still show the cache size, so every
				// other row clears it.
				groupViewHolder.totalCacheSize.setText("");
			}
		} else {
			groupViewHolder.totalCacheSize.setText("");
			// Only rows that have children reach this branch.
			if (isExpanded) {
				groupViewHolder.ivNext.setImageResource(R.mipmap.group_up);
			} else {
				groupViewHolder.ivNext.setImageResource(R.mipmap.group_down);
			}
		}

		return convertView;
	}

	/**
	 * 获取子选项的视图
	 * 
	 * groupPosition 父选项的位置 childPosition 子选项的位置
	 * 
	 * isLastChild 是否是最后一条子选项 convertView 当前View parent 父节点
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Final only so the holder can be captured; nothing below captures it.
		final ChildViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_set_up_child, null);
			childViewHolder.tvTitle = convertView.findViewById(R.id.tltle);
			childViewHolder.ivSelected = convertView.findViewById(R.id.iv_selected);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		childViewHolder.tvTitle.setText(children[groupPosition][childPosition]);
		// Clears any check left on a recycled view. Each branch below shows it again only on the
		// option matching the current state.
		childViewHolder.ivSelected.setVisibility(View.GONE);
		// Rows 0 to 4 follow one pattern: the matching child gets the check and the c8e8e8e color,
		// and every other child gets cffffff. A code outside the listed values leaves the colors
		// unchanged by this call.
		if (groupPosition == 0) {// 循环录制
			// The duration code is the child index. For example, code 1 marks child 1, the second
			// label in row 0.
			if (entityGetData.getDuration() == 0) {
				if (childPosition == 0) {
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
					childViewHolder.ivSelected.setVisibility(View.GONE);
				}
			} else if (entityGetData.getDuration() == 1) {
				if (childPosition == 1) {
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			} else if (entityGetData.getDuration() == 2) {
				if (childPosition == 2) {
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
					childViewHolder.ivSelected.setVisibility(View.GONE);
				}
			}
		} else if (groupPosition == 1) {// 停车录制时间
			// The code is the child index, with 0, 1 and 2 marking 60s, 120s and 180s.
			if (entityGetData.getPakrMonitorTime() == 0) {// 60s
				if (childPosition == 0) {
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			} else if (entityGetData.getPakrMonitorTime() == 1) {// 120s
				if (childPosition == 1) {
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			} else if (entityGetData.getPakrMonitorTime() == 2) {// 180s
				if (childPosition == 2) {
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			}
		} else if (groupPosition == 2) {// 分辨率
			// Here the mapping is reversed. Code 0 marks child 1 ("1080P 30FPS"), and code 1 marks
			// child 0 ("720P 30FPS").
			if (entityGetData.getResolution() == 0) {
				if (childPosition == 1) {
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			} else if (entityGetData.getResolution() == 1) {
				if (childPosition == 0) {
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			}
		} else if (groupPosition == 3) {// 重力感应设置
			// The sensitivity codes run opposite to child order. Code 3 marks child 0 (height), 2
			// marks child 1 (middle), and 1 marks child 2 (low).
			if (entityGetData.getEvtRecordSensity() == 3) {// 高
				if (childPosition == 0) {
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			} else if (entityGetData.getEvtRecordSensity() == 2) {// 中
				if (childPosition == 1) {
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			} else if (entityGetData.getEvtRecordSensity() == 1) {// 低
				if (childPosition == 2) {
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			}
		} else if (groupPosition == 4) {// 语言设置
			// Read from LanguageUtil on each bind, not from entityGetData, so setUpdate is not
			// what refreshes this row. Code 1 marks child 0 (chinese) and code 2 marks child 1
			// (english).
			int language = LanguageUtil.getLanguage();
			if (language == 1) {// 中文
				if (childPosition == 0) {
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			} else if (language == 2) {// 英文
				if (childPosition == 1) {
					childViewHolder.ivSelected.setVisibility(View.VISIBLE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
				} else {
					childViewHolder.ivSelected.setVisibility(View.GONE);
					childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
				}
			}
		} else if (groupPosition == 10) {// 关于版本
			// Version rows carry no check mark. Each label is rebuilt from its resource string
			// followed by a space and the value, so the plain label set above is overwritten.
			childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
			if (childPosition == 0) {// app版本
				childViewHolder.tvTitle.setText(context.getResources().getString(R.string.app_revision) + " " + getVersionName(context));
			} else if (childPosition == 1) {// soc版本
				// A null version from the device shows as the label and a trailing space, instead
				// of the text "null".
				childViewHolder.tvTitle.setText(context.getResources().getString(R.string.soc_revision) + " " + (entityGetData.getSocVersion() != null ? entityGetData.getSocVersion() : ""));
			} else if (childPosition == 2) {
				childViewHolder.tvTitle.setText(context.getResources().getString(R.string.muc_revision) + " " + (entityGetData.getMcuVersion() != null ? entityGetData.getMcuVersion() : ""));
			}
		} else if (groupPosition == 9) {// TF卡总容量
			childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.cffffff));
			if (childPosition == 0) {
				// Shows each used-space value as label, space, number and "MB". For example, 512
				// gives "<nor_used> 512MB"; the number is appended as returned, with no
				// conversion.
				childViewHolder.tvTitle.setText(context.getResources().getString(R.string.nor_used) + " " + entityGetData.getNorVideoUsedSpace() + "MB");
			} else if (childPosition == 1) {
				childViewHolder.tvTitle.setText(context.getResources().getString(R.string.evt_used) + " " + entityGetData.getEvtVideoUsedSpace() + "MB");

			} else if (childPosition == 2) {
				childViewHolder.tvTitle.setText(context.getResources().getString(R.string.php_used) + " " + entityGetData.getPhotoUsedSpace() + "MB");
			}
		}
		return convertView;
	}

	/**
	 * Caches the views of a group row in the convertView tag so recycled rows skip findViewById.
	 */
	static class GroupViewHolder {
		TextView tvTitle;
		ImageView ivNext;
		TextView totalCacheSize;
	}

	/**
	 * Same caching for child rows. ivSelected is the check icon toggled per option.
	 */
	static class ChildViewHolder {
		TextView tvTitle;
		ImageView ivSelected;
	}

	/**
	 * Reads versionName from this app's own package info. It returns an empty string if the
	 * package lookup throws NameNotFoundException.
	 */
	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		try {
			// Flag 0 requests the basic PackageInfo, which is enough for versionName.
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
