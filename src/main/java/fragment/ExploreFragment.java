package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import event.OpenToolEvent;
import event.ParamsUpdateEvent;

/**
 * The main screen's images tab (btl_main_images): the image sources of PARAMS_TOOLS_DATA, the
 * tools tagged "7-..." (wallpapers, avatars, GIF and image search), as cards
 * (HomeProDetailAdapter), each once. A tap posts OpenToolEvent with the tool's tag, which
 * NewMainActivity opens. The cards are read again when the parameters are updated.
 */
public class ExploreFragment extends Fragment {

    /** Tag prefix of the image-source tools. */
    private static final String IMAGE_TOOL_PREFIX = "7-";

    private final List<HomeProDetailEntity> cards = new ArrayList<>();
    /** The tag of each card's tool, at the card's position. */
    private final List<String> tags = new ArrayList<>();
    private HomeProDetailAdapter adapter;

    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_explore);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new HomeProDetailAdapter(R.layout.item_home_pro_detail, cards);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position < tags.size()) {
                    EventBus.getDefault().post(new OpenToolEvent(tags.get(position)));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        loadCards();
        return view;
    }

    private void loadCards() {
        cards.clear();
        tags.clear();
        Set<String> seenTags = new HashSet<>();
        for (ToolsEntity.DataBean group : ToolsFragment.readToolGroups()) {
            for (ToolsEntity.DataBean.ItemsBean item : group.getItems()) {
                String tag = item.getTag();
                if (tag != null && tag.startsWith(IMAGE_TOOL_PREFIX) && seenTags.add(tag)) {
                    cards.add(new HomeProDetailEntity(textOf(item.getName()), textOf(item.getDescribe()), R.mipmap.ic_launcher, item.getIs_hot() != 0));
                    tags.add(tag);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The adapter compares and shows titles, so a missing text becomes empty. */
    private static String textOf(String text) {
        return text == null ? "" : text;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParamsUpdateEvent(ParamsUpdateEvent event) {
        loadCards();
    }
}
