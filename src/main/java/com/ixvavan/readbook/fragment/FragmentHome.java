/*
 * Builds the home screen from one view that is inflated once and filled by a single
 * GetHomeInfoAsync request. The request's JSON feeds the banner carousel, the recommended book
 * lists, the daily lesson list, the albums and the category grid. initView binds each list to its
 * adapter and click handler, starts the request, and attaches CardScaleHelper to the banner
 * RecyclerView. The JSON callback refills each section and hides the daily and album sections when
 * they come back empty. onResume and onPause start and pause the banner auto-play, and onClick
 * handles the search, scan, "more" and store buttons.
 */
package com.ixvavan.readbook.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlbumDetailActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.CategoryActivity;
import com.ixvavan.readbook.activity.HistroyActivity;
import com.ixvavan.readbook.activity.ScanBarCodeActivity;
import com.ixvavan.readbook.activity.SearchActivity;
import com.ixvavan.readbook.activity.SpecialMoreActivity;
import com.ixvavan.readbook.adapter.CategoryhomeAdapter;
import com.ixvavan.readbook.adapter.HomeAlbumAdapter;
import com.ixvavan.readbook.adapter.HomeDayAdapter;
import com.ixvavan.readbook.adapter.RecommendBookAdapter;
import com.ixvavan.readbook.adapter.RecyclerCardAdapter;
import com.ixvavan.readbook.async.GetHomeInfoAsync;
import com.ixvavan.readbook.bean.AlbumInfo;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.bean.CategoryInfo;
import com.ixvavan.readbook.bean.HearBean;
import com.ixvavan.readbook.bean.RecommendBookBean;
import com.ixvavan.readbook.bean.SliderBean;
import com.ixvavan.readbook.interfaces.IOnFocusListener;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.recyclerviewcard.CardScaleHelper;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 布局layout_frag_home_new.xml
 */

public class FragmentHome extends Fragment implements View.OnClickListener, IOnFocusListener {
    // banner列表Adapter
    private RecyclerCardAdapter bannerAdapter;
    // 推荐书单
    private RecommendBookAdapter recommendAdapter;
    // 每日一课
    private HomeDayAdapter dayAdapter;
    // 专辑
    private HomeAlbumAdapter albumAdapter;
    // category
    private CategoryhomeAdapter categoryhomeAdapter;
    private MyListView lvDay;
    private TextView tvDay;
    private MyListView lvAlbum;
    private View vAlbum;
    // banner数据
    private List<SliderBean> bannerList = new ArrayList<>();
    //category
    private List<CategoryInfo> categoryInfos = new ArrayList<>();
    // book数据
    private List<RecommendBookBean> datas = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private CardScaleHelper mCardScaleHelper = null;// banner卡片辅助
    private MyListView recommendListView;
    /**
     * Kept across onCreateView calls so the layout is inflated, bound and loaded only once for
     * each fragment instance.
     */
    View mainView;
    private GridView gvCategory;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // When the view is requested again, the cached view is returned, so initView and the home
        // request do not run a second time.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.layout_frag_home_new, null);
            initView();
        }
        return mainView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume always runs after onCreateView, so mCardScaleHelper already exists here;
        // auto-play is set up again and restarted on every resume.
        mCardScaleHelper.initAutoPlay();
        mCardScaleHelper.startAutoPlay();
    }

    private void initView() {
        scrollView = (ScrollView) mainView.findViewById(R.id.fragment_home_sv_info);
        mainView.findViewById(R.id.iv_search_frag_home).setOnClickListener(this);
        mainView.findViewById(R.id.iv_scan_frag_home).setOnClickListener(this);
        gvCategory = (GridView) mainView.findViewById(R.id.gv_category_frag_home);
        // The grid uses five columns until the response arrives; getHomeInfo then sets the column
        // count to the number of categories it keeps.
        gvCategory.setNumColumns(5);
        categoryhomeAdapter = new CategoryhomeAdapter(categoryInfos, getActivity());
        gvCategory.setAdapter(categoryhomeAdapter);
        gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryInfo cInfo = (CategoryInfo) categoryhomeAdapter.getItem(position);
                if (cInfo != null) {
                    // A category with id 0 opens CategoryActivity with no extras; any other id is
                    // passed to HistroyActivity as "id".
                    if (cInfo.getId() == 0) {
                        IntentUtils.goTo(getActivity(), CategoryActivity.class);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", cInfo.getId());
                        IntentUtils.goTo(getActivity(), HistroyActivity.class, bundle);
                    }

                }
            }
        });
        lvDay = (MyListView) mainView.findViewById(R.id.fragment_home_lv_day);
        tvDay = (TextView) mainView.findViewById(R.id.fragment_home_tv_day);
        dayAdapter = new HomeDayAdapter(getActivity());
        lvDay.setAdapter(dayAdapter);
        lvDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HearBean hearBean = dayAdapter.getItem(position);
                if (hearBean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", hearBean.getId());
                    // Items opened from the daily list always send a category_id of 0.
                    bundle.putInt("category_id", 0);
                    IntentUtils.goTo(getActivity(), BookDetailActivity.class, bundle);
                }
            }
        });

        lvAlbum = (MyListView) mainView.findViewById(R.id.fragment_home_lv_album);
        vAlbum = mainView.findViewById(R.id.fragment_home_tv_album);
        albumAdapter = new HomeAlbumAdapter(getActivity());
        lvAlbum.setAdapter(albumAdapter);
        lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumInfo albumInfo = albumAdapter.getItem(position);
                if (albumInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", albumInfo.getId());
                    IntentUtils.goTo(getActivity(), AlbumDetailActivity.class, bundle);
                }
            }
        });


        mainView.findViewById(R.id.tv_more_special).setOnClickListener(this);
        recommendListView = (MyListView) mainView.findViewById(R.id.lv_recommend_books);
        mainView.findViewById(R.id.iv_weidian_frag_home).setOnClickListener(this);
        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);// 滑动的banner
        // Starts the home request; its callback refills bannerList, datas, categoryInfos and the
        // day and album adapters.
        getHomeInfo();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        bannerAdapter = new RecyclerCardAdapter(bannerList, getActivity());
        mRecyclerView.setAdapter(bannerAdapter);
        mCardScaleHelper = new CardScaleHelper();
        mCardScaleHelper.attachToRecyclerView(mRecyclerView);
        // The carousel starts at the first card, while bannerList is still empty; the home
        // response fills it later.
        mCardScaleHelper.setCurrentItemPos(0);

        recommendAdapter = new RecommendBookAdapter(datas, getActivity(), new UpdateUi() {
            @Override
            public void updateUI(Object ob) {// 书单回传的字符串toast显示
                // The recommend adapter sends back a message string, which is shown as a toast.
                Utils.Toast(getActivity(), (String) ob);
            }
        });
        recommendListView.setAdapter(recommendAdapter);
    }

    @Override
    public void onClick(View v) {
        // A click that follows another too quickly is ignored, so a double tap cannot open two
        // screens.
        if (Utils.isNotFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.iv_search_frag_home:
                    IntentUtils.goTo(getActivity(), SearchActivity.class);
                    break;
                case R.id.iv_scan_frag_home:
                    // The scanner opens only when Utils.needsLogin says no login is needed;
                    // otherwise nothing is started here.
                    if (!Utils.needsLogin(getActivity())) {
                        IntentUtils.goTo(getActivity(), ScanBarCodeActivity.class);
                    }
                    break;
                case R.id.tv_more_special:
                    IntentUtils.goTo(getActivity(), SpecialMoreActivity.class);
                    break;
                case R.id.iv_weidian_frag_home:
                    // Opens the store page with the system VIEW action, so whichever app handles
                    // the address shows it.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://store.example"));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pairs with onResume so the banner stops cycling while the fragment is paused.
        mCardScaleHelper.pauseAutoPlay();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * 获取首页信息
     */
    private void getHomeInfo() {
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR, so it does not queue behind other tasks on the
        // default serial executor.
        new GetHomeInfoAsync(true, getActivity(), new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                String result = (String) ob;
                // A result that Utils.strNullMeans treats as empty leaves every section as it was.
                if (!Utils.strNullMeans(result)) {
                    try {
                        // A malformed response throws here, before any section is touched.
                        JSONObject data = new JSONObject(result);
                        // banner数据
                        List<SliderBean> sList = new ArrayList<SliderBean>();
                        // Each section is parsed into a fresh list first, so a missing or empty
                        // key gives an empty section rather than leaving the old data.
                        JSONArray slideArray = data.optJSONArray("slider");
                        if (slideArray != null && slideArray.length() > 0) {
                            for (int i = 0; i < slideArray.length(); i++) {
                                JSONObject jsob = slideArray.optJSONObject(i);
                                SliderBean sBean = new SliderBean();
                                sBean.setInfo(jsob);
                                sList.add(sBean);
                            }
                        }
                        // bannerList is cleared and refilled rather than replaced, because it is
                        // the list passed to RecyclerCardAdapter in initView.
                        bannerList.clear();
                        bannerList.addAll(sList);
                        bannerAdapter.notifyDataSetChanged();

                        //book数据
                        List<RecommendBookBean> rbList = new ArrayList<RecommendBookBean>();
                        JSONArray rbArray = data.optJSONArray("book");
                        if (rbArray != null && rbArray.length() > 0) {
                            for (int i = 0; i < rbArray.length(); i++) {
                                JSONObject rbOb = rbArray.optJSONObject(i);
                                RecommendBookBean rbBean = new RecommendBookBean();
                                // Missing keys fall back to 0 or an empty string through optInt
                                // and optString.
                                rbBean.setId(rbOb.optInt("id"));
                                rbBean.setCount(rbOb.optInt("count"));
                                rbBean.setPage(rbOb.optInt("page"));
                                rbBean.setPage_count(rbOb.optInt("page_count"));
                                rbBean.setImage(rbOb.optString("image"));
                                rbBean.setName(rbOb.optString("name"));

                                // Each recommended list gets its own books from its "list" array;
                                // a missing array gives an empty book list.
                                List<BookBean> bList = new ArrayList<BookBean>();
                                JSONArray bookArray = rbOb.optJSONArray("list");
                                if (bookArray != null && bookArray.length() > 0) {
                                    for (int j = 0; j < bookArray.length(); j++) {
                                        JSONObject bOb = bookArray.optJSONObject(j);
                                        BookBean bBean = new BookBean();
                                        bBean.setInfo(bOb);
                                        bList.add(bBean);
                                    }
                                }
                                rbBean.setList(bList);
                                rbList.add(rbBean);

                            }
                        }
                        // datas is refilled the same way as bannerList before recommendAdapter is
                        // notified.
                        datas.clear();
                        datas.addAll(rbList);
                        recommendAdapter.notifyDataSetChanged();

                        // 获取每日一课数据
                        JSONArray hearOb = data.optJSONArray("hear");
                        List<HearBean> hearBeanList = new ArrayList<>();
                        // If "hear" is missing, an empty list still goes to setList, which clears
                        // the daily section.
                        if (hearOb != null) {
                            for (int i = 0; i < hearOb.length(); i++) {
                                HearBean hearBean = new HearBean();
                                hearBean.setInfo(hearOb.optJSONObject(i));
                                hearBeanList.add(hearBean);
                            }
                        }
                        dayAdapter.setList(hearBeanList);
                        // The daily title and list are shown together, and only when the adapter
                        // holds at least one item.
                        if (dayAdapter.getCount() > 0) {
                            lvDay.setVisibility(View.VISIBLE);
                            tvDay.setVisibility(View.VISIBLE);
                        } else {
                            lvDay.setVisibility(View.GONE);
                            tvDay.setVisibility(View.GONE);
                        }

                        // 获取专辑数据
                        JSONArray specialOb = data.optJSONArray("album");
                        List<AlbumInfo> albumInfos = new ArrayList<>();
                        if (specialOb != null) {
                            for (int i = 0; i < specialOb.length(); i++) {
                                AlbumInfo albumInfo = new AlbumInfo();
                                albumInfo.setInfo(specialOb.optJSONObject(i));
                                albumInfos.add(albumInfo);
                            }
                        }
                        albumAdapter.setList(albumInfos);
                        // The daily section's rule also applies here: the album list and its title
                        // view are hidden when no album came back.
                        if (albumAdapter.getCount() > 0) {
                            lvAlbum.setVisibility(View.VISIBLE);
                            vAlbum.setVisibility(View.VISIBLE);
                        } else {
                            lvAlbum.setVisibility(View.GONE);
                            vAlbum.setVisibility(View.GONE);
                        }


                        //category数据
                        JSONArray categoryArray = data.optJSONArray("category");
                        List<CategoryInfo> categoryList = new ArrayList<CategoryInfo>();
                        // The column count is 4 when "category" is missing or empty, 5 when it has
                        // more than five entries, or the exact count when it has one to five.
                        int size = 4;
                        if (categoryArray != null && categoryArray.length() > 0) {
                            size = 5;
                            if (categoryArray.length() > 5) {
                                // With more than five entries, the grid keeps only the first four
                                // plus any later entry whose id is 0, which opens the full
                                // CategoryActivity. Example: eight entries with id 0 at index 7
                                // give five cells in five columns.
                                for (int i = 0; i < categoryArray.length(); i++) {
                                    JSONObject cOb = categoryArray.optJSONObject(i);
                                    CategoryInfo cBean = new CategoryInfo();
                                    cBean.setId(cOb.optInt("id"));
                                    cBean.setImage(cOb.optString("image"));
                                    cBean.setName(cOb.optString("name"));
                                    cBean.setIcon(cOb.optString("icon"));
                                    if (i < 4) {
                                        categoryList.add(cBean);
                                    } else if (cBean.getId() == 0) {
                                        categoryList.add(cBean);
                                    }
                                }

                            } else {
                                // Example: three entries give three cells in three columns.
                                size = categoryArray.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject cOb = categoryArray.optJSONObject(i);
                                    CategoryInfo cBean = new CategoryInfo();
                                    cBean.setId(cOb.optInt("id"));
                                    cBean.setImage(cOb.optString("image"));
                                    cBean.setName(cOb.optString("name"));
                                    cBean.setIcon(cOb.optString("icon"));
                                    categoryList.add(cBean);
                                }
                            }

                        }
                        // If more than one later entry has id 0, the grid gets more than five
                        // cells and wraps onto a second row.
                        gvCategory.setNumColumns(size);
                        categoryInfos.clear();
                        categoryInfos.addAll(categoryList);
                        categoryhomeAdapter.notifyDataSetChanged();
                        // Scrolls back to the top after the sections have been refilled and may
                        // have changed height.
                        scrollView.smoothScrollTo(0,0);

                    } catch (JSONException e) {
                        // Parsing stops at the first JSONException, and any section already
                        // refilled keeps its new data.
                        e.printStackTrace();
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
