// Stand-in for BGABanner (cn.bingoogolapple.bgabanner; not served by any registry): a ViewPager
// of ImageViews, one a model, each filled by the Adapter's fillBannerItem; a tap on one calls the
// Delegate's onBannerItemClick (the pages fill the banner, so a tap on the banner is a tap on the
// page shown). Tips, when given, show at the bottom for the current page.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGABanner extends FrameLayout {

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager pager;
    private final TextView tipView;
    private final List<Object> models = new ArrayList<>();
    private final Map<Integer, View> shown = new HashMap<>();
    private List<String> tips;
    @SuppressWarnings("rawtypes")
    private Adapter adapter;
    @SuppressWarnings("rawtypes")
    private Delegate delegate;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipView = new TextView(context);
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setBackgroundColor(0x66000000);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        tipView.setPadding(pad, pad, pad, pad);
        tipView.setVisibility(GONE);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTip(position);
            }
        });
        // Unlike BGABanner, which by default turns its pages by itself, loops from the last page
        // back to the first and draws indicator points, this pager has exactly one page per model.
        // It moves only when swiped, and it draws no points.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return models.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View item = createItem(position);
                shown.put(position, item);
                container.addView(item);
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                shown.remove(position);
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

    public void setData(List<?> bannerModels, List<String> tipList) {
        models.clear();
        if (bannerModels != null) {
            models.addAll(bannerModels);
        }
        tips = tipList;
        refresh();
    }

    @SuppressWarnings("rawtypes")
    public void setAdapter(Adapter bannerAdapter) {
        adapter = bannerAdapter;
        refresh();
    }

    @SuppressWarnings("rawtypes")
    public void setDelegate(Delegate bannerDelegate) {
        delegate = bannerDelegate;
    }

    private void refresh() {
        PagerAdapter pagerAdapter = pager.getAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        showTip(pager.getCurrentItem());
    }

    /** A tap on the banner lands on the page it shows. */
    @Override
    public boolean performClick() {
        View item = shown.get(pager.getCurrentItem());
        return item != null ? item.performClick() : super.performClick();
    }

    @SuppressWarnings("unchecked")
    private View createItem(final int position) {
        final ImageView item = new ImageView(getContext());
        item.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final Object model = models.get(position);
        if (adapter != null) {
            adapter.fillBannerItem(this, item, model, position);
        }
        item.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onBannerItemClick(BGABanner.this, item, model, position);
            }
        });
        return item;
    }

    private void showTip(int position) {
        if (tips != null && position >= 0 && position < tips.size()) {
            tipView.setText(tips.get(position));
            tipView.setVisibility(VISIBLE);
        } else {
            tipView.setVisibility(GONE);
        }
    }
}
