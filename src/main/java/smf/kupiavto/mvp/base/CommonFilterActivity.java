/*
 * Subclasses supply the title, the empty view, the first load in init, paging in loadData, and
 * search. onViewReady copies intent extras into fields and into filterParams, sets up the toolbar,
 * and gives lists and filterParams to a CommonFilterAdapter that reports back through this class's
 * Listener methods. Those methods edit filterParams, and the tab, city and search-button events
 * call search at once. A scroll listener does the paging through the page, loading, canLoad and
 * totalPostCount fields. Create screens return to onActivityResult, which reloads page 1.
 */
package smf.kupiavto.mvp.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import smf.kupiavto.AvtoVseApplication;
import smf.kupiavto.R;
import smf.kupiavto.activity.BaseActivity;
import smf.kupiavto.fragment.tab.BMGInfo;
import smf.kupiavto.fragment.tab.FilterParamValue;
import smf.kupiavto.fragment.tab.PostFilterParams;
import smf.kupiavto.model.Car;
import smf.kupiavto.model.City;
import smf.kupiavto.model.DataInfoModel;
import smf.kupiavto.model.Generation;
import smf.kupiavto.model.Post;
import smf.kupiavto.model.Review;
import smf.kupiavto.mvp.sn.models.PhaetonPart;
import smf.kupiavto.mvp.sn.models.PhaetonPartsCategory;
import smf.kupiavto.mvp.sn.models.ProfileData;

/**
 * Экран-список с шапкой-фильтром (запчасти, услуги, объявления, отзывы): постраничная загрузка через loadData,
 * общие поля фильтра и реакции на шапку; наследники задают заголовок, пустой вид и саму загрузку.
 */
public abstract class CommonFilterActivity extends BaseActivity implements CommonFilterAdapter.Listener {

    protected ArrayList<DataInfoModel> mFilterData = new ArrayList<>();
    protected ArrayList<CommonListContainer> lists = new ArrayList<>();
    protected CommonFilterAdapter adapter;
    /**
     * This same object goes to the adapter, and the Listener methods below write into it.
     */
    protected PostFilterParams filterParams = new PostFilterParams();
    /**
     * Last page requested. The scroll listener adds one before each loadData call, so the first
     * load triggered by scrolling asks for page 2.
     */
    protected int page = 1;
    /**
     * True while a page load is in flight. The scroll listener sets it and never clears it; only
     * setLoading does, and until then a second request is blocked.
     */
    protected boolean loading = false;
    /**
     * When false, scrolling no longer requests pages.
     */
    protected boolean canLoad = true;
    protected boolean fromSearchButton = false;
    /**
     * Total count reported for the list. Paging stops once the loaded rows reach this count, and a
     * null value stops it as well.
     */
    protected Integer totalPostCount = 0;
    protected Generation generation;
    protected Car car;
    protected String carType = "";
    protected ProfileData profile = new ProfileData();
    protected CommonFilterAdapter.Referrer referrer = CommonFilterAdapter.Referrer.MAIN;

    /**
     * Runs last in onViewReady, after the adapter and scroll listener exist, so it can start the
     * first load.
     */
    public abstract void init();

    /**
     * Fills lists with the given page; the scroll listener passes the page already incremented,
     * and onActivityResult passes 1.
     */
    public abstract void loadData(int page);

    public abstract void search();

    public abstract String getCustomTitle();

    /**
     * Optional hook, called just before init, for setting up the empty-list view; it does nothing
     * by default.
     */
    public void fillEmptyView() {
    }

    @Override
    public int getContentView() {
        return R.layout.activity_common_filter;
    }

    @Override
    public void onViewReady(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("referrer")) referrer = (CommonFilterAdapter.Referrer) intent.getSerializableExtra("referrer");
            if (intent.hasExtra("generation")) generation = (Generation) intent.getSerializableExtra("generation");
            if (intent.hasExtra("car")) car = (Car) intent.getSerializableExtra("car");
            if (intent.hasExtra("profile")) profile = (ProfileData) intent.getSerializableExtra("profile");
            if (intent.hasExtra("carType")) carType = intent.getStringExtra("carType");
            if (intent.hasExtra("vin")) filterParams.setVin(intent.getStringExtra("vin"));
        }
        // An empty carType, which is the value when no extra is given, becomes "AUTOMOBILE".
        filterParams.setCarType(carType.isEmpty() ? "AUTOMOBILE" : carType);
        // profile starts as a new ProfileData, so a code is read here even without a "profile"
        // extra.
        filterParams.setProfileCode(profile.getCode());

        ((TextView) findViewById(R.id.toolbar_title)).setText(getCustomTitle());
        findViewById(R.id.toolbar_back_image).setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recyclerViewFragmentPostList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same lists and filterParams fields, with this activity as its
        // Listener.
        adapter = new CommonFilterAdapter(this, lists, filterParams, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // следующая страница, когда до конца списка осталось меньше трёх элементов
                int loaded = lists.size() - 1;
                // Example: with lists.size() at 21, loaded is 20. Once the last visible position
                // reaches 18 (18 + 3 >= 21) and totalPostCount is above 20, page goes up and
                // loadData runs. If totalPostCount is 20, nothing happens, because 20 < 20 is
                // false.
                if (!loading && canLoad && layoutManager.findLastVisibleItemPosition() + 3 >= lists.size()
                        && totalPostCount != null && loaded < totalPostCount) {
                    loading = true;
                    page++;
                    loadData(page);
                }
            }
        });
        fillEmptyView();
        init();
    }

    /**
     * Narrows the filter to this one generation: the BMG list is replaced by a single entry with
     * its identifier and title. No search runs here.
     */
    public void generationSelected(@NonNull Generation generation) {
        this.generation = generation;
        BMGInfo bmgInfo = new BMGInfo();
        bmgInfo.getGenerations().setIds(new ArrayList<>(Collections.singletonList(generation.getIdentifier())));
        bmgInfo.getGenerations().setTitle(generation.getTitle());
        filterParams.setBmgInfos(new ArrayList<>(Collections.singletonList(bmgInfo)));
    }

    @Override
    public void searchClicked() {
        BaseActivity.Companion.hideKeyboard(this, findViewById(R.id.recyclerViewFragmentPostList));
        search();
    }

    @Override
    public void changePostTab(int position) {
        // Maps the tab to post-type codes: 0 gives [3, 0, 5], 1 gives [3], 2 gives [0] and 3 gives
        // [5]. Any other position leaves the list empty.
        ArrayList<Integer> types = new ArrayList<>();
        if (position == 1 || position == 0) types.add(3);
        if (position == 2 || position == 0) types.add(0);
        if (position == 3 || position == 0) types.add(5);
        filterParams.setPostTypes(types);
        search();
    }

    /**
     * VIN and text edits only update filterParams; the search waits for searchClicked.
     */
    @Override
    public void searchVinChanged(@NonNull String vin) {
        filterParams.setVin(vin);
    }

    @Override
    public void searchTextChanged(@NonNull String text) {
        filterParams.setSearchText(text);
    }

    @Override
    public void selectCity(@NonNull City city) {
        // Choosing a city searches right away. Clearing it, below, only resets the city to id 0
        // with an empty title and does not search.
        filterParams.setCity(new FilterParamValue(city.getIdentifier(), city.getTitle()));
        search();
    }

    @Override
    public void clearCityClicked() {
        filterParams.setCity(new FilterParamValue(0, ""));
    }

    /**
     * These three callbacks and deleteReview do nothing in this class.
     */
    @Override
    public void selectPhaetonCategory(@NonNull PhaetonPartsCategory category) {
    }

    @Override
    public void clearPhaetonCategory() {
    }

    @Override
    public void buyPartClicked(@NonNull PhaetonPart part) {
    }

    @Override
    public void deleteReview(@NonNull Review review, int position) {
    }

    /**
     * Passes the like on to the application's post repository; the list row is not changed here.
     */
    @Override
    public void likeReview(@NonNull Review review, boolean like) {
        ((AvtoVseApplication) getApplication()).getPostDataRepository().likeReview(review, like);
    }

    // Кнопки пустого списка: открыть мастер создания объявления, запчасти или услуги
    public void createPartsPostClicked() {
        // These screens are opened by class-name strings, and all three use request code 1, which
        // onActivityResult checks for.
        startActivityForResult(new Intent().setClassName(this, "smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsActivity"), 1);
    }

    public void createPostClicked() {
        startActivityForResult(new Intent().setClassName(this, "smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostActivity"), 1);
    }

    public void createServicePostClicked() {
        startActivityForResult(new Intent().setClassName(this, "smf.kupiavto.mvp.services.create.CreateServiceActivity"), 1);
    }

    // Мастер закрыт: список загружается заново, с добавленным
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 for request code 1, whatever resultCode the screen returned.
        if (requestCode == 1) loadData(1);
    }

    // Меню объявления: «Поделиться» отправляет текст объявления
    @Override
    public void optionsPostClicked(@NonNull Post post) {
        // Item 0 is cancel and item 1 is share. The chosen index and the dialog go to a closure
        // built from the post and this activity.
        CommonFilterActivityOptionsPostClickedClosure closure = new CommonFilterActivityOptionsPostClickedClosure(post, this);
        new AlertDialog.Builder(this)
                .setItems(new String[]{getString(R.string.cancel), getString(R.string.share)},
                        (DialogInterface dialog, int which) -> { closure.invoke(dialog, which); })
                .show();
    }

    public ArrayList<CommonListContainer> getLists() { return lists; }
    public CommonFilterAdapter getAdapter() { return adapter; }
    public PostFilterParams getFilterParams() { return filterParams; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public boolean getLoading() { return loading; }
    public void setLoading(boolean loading) { this.loading = loading; }
    public boolean getCanLoad() { return canLoad; }
    public void setCanLoad(boolean canLoad) { this.canLoad = canLoad; }
    public boolean getFromSearchButton() { return fromSearchButton; }
    public void setFromSearchButton(boolean fromSearchButton) { this.fromSearchButton = fromSearchButton; }
    public Integer getTotalPostCount() { return totalPostCount; }
    public void setTotalPostCount(Integer totalPostCount) { this.totalPostCount = totalPostCount; }
    public Generation getGeneration() { return generation; }
    public Car getCar() { return car; }
    public String getCarType() { return carType; }
    public ProfileData getProfile() { return profile; }
}
