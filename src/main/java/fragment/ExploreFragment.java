package fragment;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.HomeProDetailEntity;
import com.lcw.daodaopic.entity.ToolsEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen's images tab (btl_main_images): the image sources of PARAMS_TOOLS_DATA, the
 * tools tagged "7-..." (wallpapers, avatars, GIF and image search), as cards
 * (HomeProDetailAdapter), each once. A tap posts OpenToolEvent with the tool's tag, which
 * NewMainActivity opens. The cards are read again when the parameters are updated.
 */
public class ExploreFragment extends HomeFragment {

    /** Tag prefix of the image-source tools. */
    private static final String IMAGE_TOOL_PREFIX = "7-";

    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    public ExploreFragment() {
        super(R.layout.fragment_explore, R.id.rv_explore);
    }

    @Override
    protected void addCards(List<HomeProDetailEntity> cards, List<String> tags) {
        // A tag listed in several groups would give duplicate cards; add() returns false for a
        // repeat, which skips it.
        Set<String> seenTags = new HashSet<>();
        for (ToolsEntity.DataBean group : ToolsFragment.readToolGroups()) {
            for (ToolsEntity.DataBean.ItemsBean item : group.getItems()) {
                String tag = item.getTag();
                // Tools without a tag are skipped, so every card on this tab has a non-null tag to
                // post.
                if (tag != null && tag.startsWith(IMAGE_TOOL_PREFIX) && seenTags.add(tag)) {
                    cards.add(new HomeProDetailEntity(textOf(item.getName()), textOf(item.getDescribe()), R.mipmap.ic_launcher, item.getIs_hot() != 0));
                    tags.add(tag);
                }
            }
        }
    }
}
