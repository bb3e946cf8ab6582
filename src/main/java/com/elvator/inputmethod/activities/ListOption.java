/*
 * Describes one settings entry whose choices appear as a sub-list in a ListTouchFormActivity, and
 * builds the main-list rows that show each setting's current value. buildItems reads each setting
 * from InputSettings and turns it into a CommandItem label. showWithCallback opens a new list
 * level whose click handler writes the chosen value back, calls notifySettingsChanged and returns
 * to the previous level. cmdStrIds, values and boolValues are parallel arrays: position i of
 * cmdStrIds labels the value at position i of the other array.
 */
package com.elvator.inputmethod.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import b.b.a.KeyActionConfig;

import com.elvator.common.CommandItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

/**
 * 一个需要用列表显示的设置选项。
 */
public class ListOption {

    /**
     * buildItems compares this against each main-list id to find the option that belongs to a row.
     */
    int cmdId; // 命令Id

    /**
     * Labels of the choices, in the same order as values or boolValues; a clicked item's cmdStrId
     * is looked up here to pick the value to write.
     */
    int[] cmdStrIds; // 命令字符串
    int type; // type=0: 布尔值设置项；其他: 整数值设置项
    /**
     * For integer options this is passed to readInt together with the key; for boolean options it
     * picks the entry of boolValues handed to readBoolean.
     */
    int settingIndex; // 设置项的索引号

    String settingKey; // 设置项的关键字

    int[] values; // 整数值设置项的值
    boolean[] boolValues; // 布尔设置项的值

    int titleId;// 命令标题的字符串
    String titleSuffix; // 标题的后缀

    /**
     * Replaced on every showWithCallback call, so it always belongs to the most recently shown
     * level.
     */
    AdapterView.OnItemClickListener clickListener;//列表点击事件监听器

    /**
     * @param cmdId        命令id
     * @param type         配置项类型（0：boolean 类型，其他：整数类型）
     * @param settingIndex 配置信息的索引值
     * @param settingKey   配置信息的key值
     * @param cmdStrIds    配置情况的字符串数组
     * @param values       配置的整形值
     * @param boolValues   配置的布尔值
     * @param titleId      列表对应的title
     * @param titleSuffix  标题的后缀
     */
    public ListOption(int cmdId, int type, int settingIndex, String settingKey,
                      int[] cmdStrIds, int[] values, boolean[] boolValues, int titleId, String titleSuffix) {
        this.cmdId = cmdId;
        this.type = type;
        this.cmdStrIds = cmdStrIds;
        this.settingIndex = settingIndex;
        this.settingKey = settingKey;
        this.values = values;
        this.boolValues = boolValues;
        this.titleId = titleId;
        this.titleSuffix = titleSuffix;
    }

    /**
     * 展示列表
     */
    public void show(final ListTouchFormActivity activity) {
        show(activity, null);
    }

    /**
     * 展示由提供者填充的列表
     */
    public void show(final ListTouchFormActivity activity, ListTouchFormActivity.ItemListHandler loader) {
        showWithCallback(activity, loader, null);
    }

    /**
     * With a provider loader the level is filled by it instead of the static cmdStrIds list.
     * callback is handed on to notifyNewLevelEnter.
     */
    public void showWithCallback(final ListTouchFormActivity activity, ListTouchFormActivity.ItemListHandler loader, CommandItem.Callback callback) {
        // The listener uses the activity and this option's arrays; a click on an id not found in
        // cmdStrIds writes nothing but still speaks the back prompt and leaves the level.
        clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                int cmdId = ((CommandItem) activity.mItemList.get(pos)).cmdStrId;// 获取命令的id
                for (int i = 0; i < cmdStrIds.length; i++) {
                    if (cmdId == cmdStrIds[i]) {
                        if (type == 0) { // boolean类型
                            InputSettings.getInstance().writeBoolean(settingKey, boolValues[i]);
                        } else {
                            InputSettings.getInstance().writeInt(settingKey, values[i]);
                        }
                        // Reached only after a value was written, and only once per click because
                        // of the break.
                        InputSettings.getInstance().notifySettingsChanged();
                        break;
                    }
                }

                InputSettings.getInstance().speak(activity.getString(R.string.back));
                activity.notifyBackToPreviousLevel(activity);// 返回上一层
            }
        };

        // With a loader, the level gets no static id list and the loader is passed for both
        // handler arguments; without one, it lists cmdStrIds and gets no handlers.
        ListTouchFormActivity.ListLevel level = loader != null ? new ListTouchFormActivity.ListLevel(null, clickListener, loader, loader) :
                new ListTouchFormActivity.ListLevel(cmdStrIds, clickListener, null, null);
        // Two titles are set: the plain title string, and the same string followed by titleSuffix.
        level.setStrings(activity.getString(titleId), activity.getString(titleId) + titleSuffix);
        activity.notifyNewLevelEnter(activity, level, callback);
    }

    /**
     * 作用：构建主列表的一个所有选项
     */
    public static void buildItems(ListTouchFormActivity activity, int[] cmdStrIds, ListOption[] options) {
        // For each main-list id, scans options for the one whose cmdId matches; at most one row is
        // added per id.
        for (int i = 0; i < cmdStrIds.length; i++) {
            int index = 0;
            for (index = 0; index < options.length; index++) {
                if (cmdStrIds[i] == options[index].cmdId) {
                    // 找到了选项的设置项
                    if (options[index].boolValues == null && options[index].values == null) {// 没有可选值的设置项，直接显示数值
                        // With no value arrays, only type 1 adds a row, showing the stored integer
                        // as text; any other type breaks with no row, and because index then
                        // differs from options.length the plain row below is skipped too.
                        if (options[index].type == 1) {// 如果就是整形
                            // 将选项添加到列表中
                            int val = InputSettings.getInstance().readInt(
                                    options[index].settingKey,// 取出对应的值
                                    options[index].settingIndex);

                            activity.mItemList.add(new CommandItem(cmdStrIds[i], activity.getString(cmdStrIds[i]), String.valueOf(val)));
                            break;
                        }
                        break;
                    }

                    if (options[index].type != 0) {
                        // 取出对应值
                        int value = InputSettings.getInstance().readInt(
                                options[index].settingKey, options[index].settingIndex);
                        String title = activity.getString(cmdStrIds[i]);// 获取选项名称
                        String settingsStr = activity.getString(R.string.undefined);
                        // Stays -1 when the stored value matches no entry in values, which leaves
                        // the label as the undefined string.
                        int id = -1;
                        for (int m = 0; m < options[index].values.length; m++) {
                            if (options[index].values[m] == value) {
                                id = options[index].cmdStrIds[m];
                                break;
                            }
                        }
                        if (id != -1) {
                            KeyActionConfig config = new KeyActionConfig(activity);
                            // These two labels are not shown as they are; they are replaced by
                            // text built from the stored app string.
                            if (id != com.elvator.support.R.string.st_open_dm_apps
                                    && id != com.elvator.support.R.string.st_open_system_apps) {
                                settingsStr = activity.getString(id);
                            } else {
                                // 点明应用 或者 开启系统应用
                                String action = config.getAction(options[index].settingKey);

                                // Reads the key plus "App", falling back to the action
                                // KeyActionConfig gives for the key; with a stored "X#Y" the label
                                // becomes the start string followed by X.
                                String appsStr = InputSettings.getInstance().readString(options[index].settingKey + "App", action); // 获取所设置应用的字符串
                                if (!TextUtils.isEmpty(appsStr)) {
                                    String[] contents = appsStr.split("#"); // 以#为分隔符把字符串分割成数组
                                    settingsStr = activity.getString(R.string.start) + contents[0]; // 显示xx启动
                                    // 显示xx启动：xx是应用的名称
                                }
                            }
                        }
                        activity.mItemList.add(new CommandItem(cmdStrIds[i], title, settingsStr));
                        break;
                    } else {
                        // 设置的是布尔类型的值
                        boolean value = InputSettings.getInstance().readBoolean(options[index].settingKey, options[index].boolValues[options[index].settingIndex]);
                        // Shows cmdStrIds[1 - pos], so true shows index 0 and false shows index 1;
                        // this matches the click mapping when boolValues is {true, false}.
                        int pos = value ? 1 : 0;
                        String title = activity.getString(cmdStrIds[i]);// 获取选项名称
                        String settingsStr = activity.getString(options[index].cmdStrIds[pos ^ 1]);

                        activity.mItemList.add(new CommandItem(cmdStrIds[i], title, settingsStr));
                        break;
                    }
                }
            }

            // index equals options.length only when the inner loop finished without a match,
            // because every match path breaks out early.
            if (index == options.length) {// 没有设定选项的情况  则直接显示设置文本  不显示文本提示
                activity.mItemList.add(new CommandItem(cmdStrIds[i], activity.getString(cmdStrIds[i])));
            }
        }
    }
}
