package fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.activity.SearchToolsActivity;
import com.lcw.daodaopic.adapter.ToolsAdapter;
import com.lcw.daodaopic.entity.ToolsEntity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import event.ParamsUpdateEvent;
import helper.ConfigManager;

import top.tordedor.foundation.utils.GsonUtil;

/**
 * The main screen's tools tab: every group of the PARAMS_TOOLS_DATA parameter as a card of tool
 * chips (ToolsAdapter; a tap posts OpenToolEvent, which NewMainActivity opens), and a search entry
 * that opens SearchToolsActivity. The list is read again when the parameters are updated.
 */
public class ToolsFragment extends EventBusFragment {

    private final List<ToolsEntity.DataBean> groups = new ArrayList<>();
    private ToolsAdapter adapter;

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    /**
     * @return the groups of the PARAMS_TOOLS_DATA parameter, each with a non-null item list; an
     * empty list when the parameter is missing or does not parse
     */
    public static List<ToolsEntity.DataBean> readToolGroups() {
        List<ToolsEntity.DataBean> result = new ArrayList<>();
        String json = ConfigManager.getParam("PARAMS_TOOLS_DATA");
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        ToolsEntity entity = GsonUtil.gsonToBean(json, ToolsEntity.class);
        if (entity == null || entity.getData() == null) {
            return result;
        }
        for (ToolsEntity.DataBean group : entity.getData()) {
            if (group != null && group.getItems() != null) {
                result.add(group);
            }
        }
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        view.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchToolsActivity.launch(requireActivity());
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_tools);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ToolsAdapter(R.layout.item_tools_group, groups);
        recyclerView.setAdapter(adapter);
        loadTools();
        return view;
    }

    private void loadTools() {
        groups.clear();
        groups.addAll(readToolGroups());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParamsUpdateEvent(ParamsUpdateEvent event) {
        loadTools();
    }
}
