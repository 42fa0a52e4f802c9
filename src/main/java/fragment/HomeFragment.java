package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.HomeProDetailAdapter;
import com.lcw.daodaopic.entity.HomeProDetailEntity;
import com.lcw.daodaopic.entity.ToolsEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import event.JumpMainTabEvent;
import event.OpenToolEvent;
import event.ParamsUpdateEvent;

/**
 * The main screen's home tab: the tools of the first group of PARAMS_TOOLS_DATA (the group that
 * SearchToolsActivity leaves out) as feature cards (HomeProDetailAdapter; a popular tool gets a
 * badge). A tap posts OpenToolEvent with the tool's tag; "all tools" switches to the tools tab,
 * page 0. The cards are read again when the parameters are updated. ExploreFragment shows other
 * cards the same way.
 */
public class HomeFragment extends EventBusFragment {

    private final int layoutId;
    private final int listId;

    /**
     * Parallel to tags: addCards must add exactly one tag per card at the same index, or a tap
     * opens another card's tool.
     */
    private final List<HomeProDetailEntity> cards = new ArrayList<>();
    /** The tag of each card's tool, at the card's position. */
    private final List<String> tags = new ArrayList<>();
    private HomeProDetailAdapter adapter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public HomeFragment() {
        this(R.layout.fragment_home, R.id.rv_home);
    }

    /** A tab showing its own cards ({@link #addCards}) in its own layout and list. */
    protected HomeFragment(int layoutId, int listId) {
        this.layoutId = layoutId;
        this.listId = listId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        RecyclerView recyclerView = view.findViewById(listId);
        // Two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new HomeProDetailAdapter(R.layout.item_home_pro_detail, cards);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A position without a tag posts nothing.
                if (position >= 0 && position < tags.size()) {
                    EventBus.getDefault().post(new OpenToolEvent(tags.get(position)));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Only the home tab's layout has "all tools".
        View allTools = view.findViewById(R.id.tv_all_tools);
        if (allTools != null) {
            allTools.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new JumpMainTabEvent(0));
                }
            });
        }
        loadCards();
        return view;
    }

    private void loadCards() {
        // The lists are cleared and refilled in place, because the adapter holds this same cards
        // list.
        cards.clear();
        tags.clear();
        addCards(cards, tags);
        // Null before onCreateView; the lists are still filled, and onCreateView loads them again
        // anyway.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Adds this tab's cards and, at the same positions, their tools' tags. */
    protected void addCards(List<HomeProDetailEntity> cards, List<String> tags) {
        List<ToolsEntity.DataBean> groups = ToolsFragment.readToolGroups();
        // With no groups in the parameters the tab shows no cards.
        if (!groups.isEmpty()) {
            for (ToolsEntity.DataBean.ItemsBean item : groups.get(0).getItems()) {
                cards.add(new HomeProDetailEntity(textOf(item.getName()), textOf(item.getDescribe()), R.mipmap.ic_launcher, item.getIs_hot() != 0));
                // The tag may be null here and is posted as it is.
                tags.add(item.getTag());
            }
        }
    }

    /** The adapter compares and shows titles, so a missing text becomes empty. */
    protected static String textOf(String text) {
        return text == null ? "" : text;
    }

    /**
     * MAIN thread, because loadCards notifies the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParamsUpdateEvent(ParamsUpdateEvent event) {
        loadCards();
    }
}
