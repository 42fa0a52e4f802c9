/*
 * Lets the user search a flat list of tools by typing and then open the one they pick. initData
 * reads a JSON tool catalogue stored in ConfigManager and flattens every group after the first
 * into allItems, dropping repeated names. It mirrors the same entries into filteredItems, which is
 * the list the adapter draws. Each text change rebuilds filteredItems from allItems with a
 * case-insensitive match on the description. A click first checks storage permission, then picks a
 * PDF, asks for a crop ratio or posts an OpenToolEvent. A picked PDF returns through
 * onActivityResult, is resolved to a file path, and opens in Pdf2ImageActivity.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.OnDialogButtonListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.SearchToolsAdapter;
import com.lcw.daodaopic.dialog.CutRatioDialog;
import com.lcw.daodaopic.entity.ToolsEntity;

import dialog.BaseDialog;
import dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import event.OpenToolEvent;

import helper.ConfigManager;
import helper.ConfirmDialog;
import helper.DeviceCheck;

import listener.OnCutRatioListener;

import org.greenrobot.eventbus.EventBus;

import util.FilePickerUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.utils.GsonUtil;

public class SearchToolsActivity extends DdpActivity {

    private EditText searchEditText;
    private RecyclerView recyclerView;
    private SearchToolsAdapter adapter;
    /**
     * Every tool loaded from the catalogue; searches filter from this list, and typing never
     * changes it.
     */
    private List<ToolsEntity.DataBean.ItemsBean> allItems = new ArrayList<>();
    /**
     * This is the same list object handed to the adapter, so it is always edited in place (clear,
     * then add) and followed by a notify call; assigning a new list would leave the adapter
     * drawing the old one.
     */
    private List<ToolsEntity.DataBean.ItemsBean> filteredItems = new ArrayList<>();
    /**
     * Names already added; Set.add returns false for a repeat, so a tool listed in several groups
     * is kept once.
     */
    private Set<String> seenNames = new HashSet<>();

    /**
     * Opens this screen from the given activity with no extras.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchToolsActivity.class));
    }


    @Override
    protected int bindLayout() {
        return R.layout.activity_search_tools_layout;
    }

    @Override
    protected void initData() {

        // Both lists start empty and the view is refreshed before they are rebuilt from the stored
        // catalogue.
        allItems.clear();
        filteredItems.clear();
        adapter.notifyDataSetChanged();

        // The catalogue is a JSON string kept under this key; if it is missing or empty nothing is
        // loaded and both lists stay empty.
        String strData = ConfigManager.getParam("PARAMS_TOOLS_DATA");
        if (!TextUtils.isEmpty(strData)) {
            ToolsEntity rspBean = GsonUtil.gsonToBean(strData, ToolsEntity.class);
            // A null result or a null data list is treated the same as no data.
            if (rspBean != null && rspBean.getData() != null) {
                // the first group is skipped
                for (int i = 1; i < rspBean.getData().size(); i++) {
                    // Groups whose item list is null are skipped; with groups [A, B, C] where B
                    // has null items, i=1 passes over B and i=2 loads C.
                    if (rspBean.getData().get(i).getItems() != null) {
                        for (int j = 0; j < rspBean.getData().get(i).getItems().size(); j++) {
                            // Example: if group 1 and group 2 both hold an item named "Crop", only
                            // group 1's copy reaches both lists.
                            if (seenNames.add(rspBean.getData().get(i).getItems().get(j).getName())) {
                                allItems.add(rspBean.getData().get(i).getItems().get(j));
                                filteredItems.add(rspBean.getData().get(i).getItems().get(j));
                            }
                        }
                        // The refresh and focus request run once for each group that has items,
                        // after that group's entries are added.
                        adapter.notifyDataSetChanged();
                        searchEditText.requestFocus();
                    }
                }
            }
        }
    }

    @Override
    protected void initView() {

        findViewById(R.id.toolbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchEditText = findViewById(R.id.search_edit_view);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit rebuilds filteredItems from scratch, so results never build on the
                // previous query.
                filteredItems.clear();
                adapter.notifyDataSetChanged();
                // The text is read from the field itself, which holds the same text as
                // charSequence at this point.
                String searchText = searchEditText.getText().toString();
                // An empty field shows the full list again.
                if (TextUtils.isEmpty(searchText)) {
                    filteredItems.addAll(allItems);
                    adapter.notifyDataSetChanged();
                } else {
                    for (int index = 0; index < allItems.size(); index++) {
                        // Matches when the lowercased description contains the lowercased, trimmed
                        // query; " PDF " becomes "pdf" and matches "Convert PDF to image". A query
                        // of only spaces trims to "", which every description contains, so all
                        // tools show.
                        if (allItems.get(index).getDescribe().toLowerCase().contains(searchText.toLowerCase().trim())) {
                            filteredItems.add(allItems.get(index));
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(R.id.search_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the full list, then clears the field; setText("") also fires
                // onTextChanged, which takes the empty branch and rebuilds the full list from
                // allItems again.
                filteredItems.clear();
                filteredItems.addAll(allItems);
                adapter.notifyDataSetChanged();
                searchEditText.setText("");
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is bound to filteredItems, so every later change to that list is what it
        // shows.
        adapter = new SearchToolsAdapter(R.layout.item_tool_simple_entity, filteredItems);
        adapter.openLoadAnimation(new SlideInBottomAnimation());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tag is looked up by position in filteredItems, the list on screen; it is
                // final so the nested callbacks below can use it.
                final String itemTag = filteredItems.get(position).getTag();
                if (DeviceCheck.hasStoragePermission(SearchToolsActivity.this)){
                    // Two tags need work on this screen: "6-2" picks a PDF and "1-6" asks for a
                    // crop ratio. Every other tag is posted as an OpenToolEvent for another
                    // subscriber to handle.
                    if ("6-2".equals(itemTag)) {
                        // The chosen file comes back in onActivityResult under
                        // REQUEST_CODE_PICK_PDF.
                        FilePickerUtil.pickFile(SearchToolsActivity.this, "application/pdf", NewMainActivity.REQUEST_CODE_PICK_PDF);
                    } else if ("1-6".equals(itemTag)) {
                        new CutRatioDialog(SearchToolsActivity.this, new OnCutRatioListener() {
                            @Override
                            public void onRatioSelected(float cuttingWidth, float cuttingHeight) {
                                // The picked width and height go to the media picker together with
                                // the custom-cut type string.
                                MediaPickerActivity.startWithSize(SearchToolsActivity.this, "TYPE_IMAGE_CUSTOM_CUT_RADIO", cuttingWidth, cuttingHeight);
                            }

                            @Override
                            public void cancel() {
                            }
                        }).show();
                    } else {
                        EventBus.getDefault().post(new OpenToolEvent(itemTag));
                    }
                } else {
                    // Without storage permission, a non-cancelable dialog explains why; its OK
                    // button requests MANAGE_EXTERNAL_STORAGE through XXPermissions.
                    AlertDialogBuilder.show(SearchToolsActivity.this, R.string.app_permission_tips, R.string.app_permission_open_tip)
                            .setCancelable(false)
                            .setOkButton(R.string.app_permission_setting, new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    XXPermissions.with(SearchToolsActivity.this)
                                            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                                            .request(new OnPermissionCallback() {
                                                @Override
                                                public void onGranted(List<String> permissions, boolean all) {
                                                    // Once granted, the same three-way dispatch runs for
                                                    // the tag captured when the item was clicked.
                                                    if ("6-2".equals(itemTag)) {
                                                        FilePickerUtil.pickFile(SearchToolsActivity.this, "application/pdf", NewMainActivity.REQUEST_CODE_PICK_PDF);
                                                    } else if ("1-6".equals(itemTag)) {
                                                        new CutRatioDialog(SearchToolsActivity.this, new OnCutRatioListener() {
                                                            @Override
                                                            public void onRatioSelected(float cuttingWidth, float cuttingHeight) {
                                                                MediaPickerActivity.startWithSize(SearchToolsActivity.this, "TYPE_IMAGE_CUSTOM_CUT_RADIO", cuttingWidth, cuttingHeight);
                                                            }

                                                            @Override
                                                            public void cancel() {
                                                            }
                                                        }).show();
                                                    } else {
                                                        EventBus.getDefault().post(new OpenToolEvent(itemTag));
                                                    }
                                                }

                                                @Override
                                                public void onDenied(List<String> permissions, boolean never) {
                                                    // When never is true the denial is permanent, so a
                                                    // toast is shown and the permission settings page
                                                    // opens; otherwise a denial dialog is shown.
                                                    if (never) {
                                                        ToastUtil.show(MApplication.getInstance(), getString(R.string.app_permit_usage_failed_tip));
                                                        XXPermissions.startPermissionActivity(SearchToolsActivity.this, permissions);
                                                    } else {
                                                        new ConfirmDialog().showPermissionDenied(SearchToolsActivity.this);
                                                    }
                                                }
                                            });

                                    return false;
                                }
                            })
                            .setCancelButton(R.string.app_permission_cancel, new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View view) {
                                    return false;
                                }
                            });
                }
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only the PDF pick request is handled; any other request code is ignored.
        if (requestCode == NewMainActivity.REQUEST_CODE_PICK_PDF) {
            // No returned data or no Uri means no file was chosen, so a toast is shown and nothing
            // else happens.
            if (data == null || data.getData() == null) {
                ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.msg_failed_get_path));
                return;
            }
            // PickiT turns the returned content Uri into a file path; only
            // PickiTonCompleteListener acts on the result, and the other callbacks are empty.
            PickiT pickiT = new PickiT(SearchToolsActivity.this, new PickiTCallbacks() {
                @Override
                public void PickiTonProgressUpdate(int i) {

                }

                @Override
                public void PickiTonUriReturned() {

                }

                @Override
                public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
                    // The path is checked as a PDF before opening; any other file type gets an
                    // unsupported-file toast. wasSuccessful is not consulted.
                    if (MediaFileUtil.isPdfFile(path)) {
                        Pdf2ImageActivity.start(SearchToolsActivity.this, path);
                    } else {
                        ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.msg_file_unsupport_tip));
                    }
                }

                @Override
                public void PickiTonMultipleCompleteListener(ArrayList<String> arrayList, boolean wasSuccessful, String Reason) {

                }

                @Override
                public void PickiTonStartListener() {

                }
            }, this);
            // The device SDK level is passed to PickiT along with the Uri it should resolve.
            pickiT.getPath(data.getData(), Build.VERSION.SDK_INT);
        }
    }
}
