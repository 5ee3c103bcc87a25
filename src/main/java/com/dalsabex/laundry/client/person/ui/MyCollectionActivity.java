/*
 * Lists the stores the user has favorited, fetched by a token-only POST, and offers an edit mode
 * for removing them. collectionItems, the list from the latest response, is shared by the adapter,
 * the item click and the cancel loop. Each entity's selected flag is the selection state that
 * cancel reads. Toggling edit mode swaps the adapter's StatusListener, which shows or hides the
 * row selectors, and moves the list's bottom margin. Cancelling sends one request per flagged
 * store, and each completion resets edit mode and reloads the list. The loading overlay follows
 * request outcomes, and tapping it retries the list request.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.StoreEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.adapter.CollectionAdapter;
import com.dalsabex.laundry.client.store.ui.StoreDetailActivity;
import com.dalsabex.laundry.client.util.PhoneValidator;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * 我的收藏页面
 */
public class MyCollectionActivity extends ToolBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    //请求收藏列表
    private static final int REQUEST_COLLECTION_LIST = 1;
    //取消收藏
    private static final int REQUEST_CANCEL_COLLECTION = 2;
    private static final int REQUEST_STORE_DETAIL = 3;
    //收藏店铺数
    @InjectView(value = R.id.collection_store_num)
    private TextView collectionStoreNum;
    //编辑状态
    @InjectView(value = R.id.status)
    private TextView editStatusText;
    //收藏列表
    @InjectView(value = R.id.my_collection_list)
    private ListView collectionListView;
    //取消收藏布局
    @InjectView(value = R.id.rl_cancel_collect)
    private RelativeLayout cancelCollectionLayout;
    //取消收藏按钮
    @InjectView(value = R.id.cancel_collection)
    private ImageView cancelCollectionButton;
    //全选
    @InjectView(value = R.id.iv_select_status)
    private ImageView selectAllIcon;
    //返回
    @InjectView(value = R.id.left_button)
    private ImageView backButton;
    //收藏列表适配器
    private CollectionAdapter collectionAdapter;
    //收藏列表数据
    private List<StoreEntities> collectionItems;
    //编辑模式，默认为非编辑模式
    private boolean editMode = false;
    //选择的商铺
    private List<String> selectedStoreIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list request goes out before initView, and initView sets the LOADING overlay and
        // attaches the listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection_act);
        ViewInjector.inject(this);
        //请求收藏列表
        requestCollectionList();
        //初始化界面
        initView();
    }

    /**
     * 请求收藏列表
     */
    private void requestCollectionList() {
        //请求参数
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        //token
        params.put("token", AuthPrefs.getToken(MyCollectionActivity.this));
        //发送请求
        requestHttpData(ApiConfig.ApiUrls.favoriteListUrl, REQUEST_COLLECTION_LIST, FProtocol.HttpMethod.POST, params);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setTitle("我的收藏");
        // A tap on the loading overlay arrives in onClick as R.id.loading_layout, which is the
        // retry path.
        setLoadingClickListener(this);
        setLoadingStatus(BaseActivity.LoadingStatus.LOADING);
        editStatusText.setOnClickListener(this);
        cancelCollectionButton.setOnClickListener(this);
        selectAllIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);

        collectionListView.setOnItemClickListener(this);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        // Each request code set by requestHttpData calls in this class has its own case here.
        super.onRequestSuccess(requestCode, result);
        switch (requestCode) {
            //收藏列表请求成功
            case REQUEST_COLLECTION_LIST:
                // A null result goes straight to EMPTY. A non-null result first hides the overlay,
                // then switches to EMPTY if the parsed list is null or has no items.
                if (result != null) {
                    setLoadingStatus(BaseActivity.LoadingStatus.GONE);
                    //解析收藏列表
                    collectionItems = ResponseParser.parseStoreList(result);
                    //有收藏数据，展示收藏列表
                    if (collectionItems != null && collectionItems.size() > 0) {
                        // Example: three parsed stores give the text "您收藏了3个店家".
                        collectionStoreNum.setText("您收藏了" + collectionItems.size() + "个店家");
                        //初始化收藏列表数据适配器
                        collectionAdapter = new CollectionAdapter(this, collectionItems);
                        collectionListView.setAdapter(collectionAdapter);
                    } else {
                        //没有收藏数据，提示没有收藏数据
                        setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
                    }
                } else {
                    //收藏列表为空，提示没有收藏数据
                    setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
                }
                break;
            // In edit mode, performClick runs the R.id.status case synchronously. Since editMode
            // is true, that leaves edit mode, hides the cancel bar and restores the margins.
            // Outside edit mode only the label is reset. Either way the list is re-requested.
            case REQUEST_CANCEL_COLLECTION:
                //如果是编辑模式，模拟编辑点击事件
                if (editMode) {
                    editStatusText.setText("编辑");
                    editStatusText.performClick();
                } else {
                    editStatusText.setText("编辑");
                }
                //重新请求收藏列表
                requestCollectionList();
                // The overlay is shown again because the fresh list response is what hides it.
                setLoadingStatus(BaseActivity.LoadingStatus.LOADING);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                //finish当前页面
                this.finish();
                break;
            // Only the list request is retried here, whichever request failed.
            case R.id.loading_layout:
                //加载失败，重新请求收藏列表数据
                requestCollectionList();
                setLoadingStatus(BaseActivity.LoadingStatus.LOADING);
                break;
            //编辑
            case R.id.status:
                //切换编辑状态
                if (editMode) {
                    editStatusText.setText("编辑");
                    editMode = false;
                    //隐藏取消收藏布局
                    cancelCollectionLayout.setVisibility(View.GONE);
                    // Outside edit mode the bottom margin is 0. In edit mode it is 56, the same as
                    // the top margin, which leaves room below the list while
                    // cancelCollectionLayout is visible.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    //设置间距
                    params.bottomMargin = PhoneValidator.dip2px(this, 0.0F);
                    params.topMargin = PhoneValidator.dip2px(this, 56.0F);
                    collectionListView.setLayoutParams(params);
                    //非编辑状态，隐藏收藏列表的选择状态
                    if (collectionAdapter != null) {
                        // Outside edit mode the selectors are hidden and onStatusClick does
                        // nothing. notifyDataSetChanged rebinds the rows so the new listener takes
                        // effect on rows already shown.
                        collectionAdapter.setListener(new CollectionAdapter.StatusListener() {
                            @Override
                            public void onBindStatus(ImageView statusImg, int position) {
                                statusImg.setVisibility(View.GONE);
                            }

                            @Override
                            public void onStatusClick(ImageView statusImg, int position) {

                            }
                        });
                        // Without this rebind, rows already on screen would keep the selector
                        // visibility from before the toggle.
                        collectionAdapter.notifyDataSetChanged();
                    }
                } else {
                    editStatusText.setText("完成");
                    editMode = true;
                    //显示取消收藏布局
                    cancelCollectionLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    //设置间距
                    params.bottomMargin = PhoneValidator.dip2px(this, 56.0F);
                    params.topMargin = PhoneValidator.dip2px(this, 56.0F);
                    collectionListView.setLayoutParams(params);
                    //编辑状态，选择布局展示
                    if (collectionAdapter != null) {
                        // If no list has loaded yet, collectionAdapter is null and no listener is
                        // set. The mode still flips and the cancel bar still appears.
                        collectionAdapter.setListener(new CollectionAdapter.StatusListener() {
                            @Override
                            public void onBindStatus(ImageView statusImg, int position) {
                                statusImg.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onStatusClick(ImageView statusImg, int position) {
                                //选择状态改变
                                if (collectionItems.get(position).selected) {
                                    collectionItems.get(position).selected = false;
                                    statusImg.setSelected(false);
                                } else {
                                    collectionItems.get(position).selected = true;
                                    statusImg.setSelected(true);
                                }
                            }
                        });
                        collectionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            //全选
            case R.id.iv_select_status:
                // The header icon's selected state and the adapter's selectAll flag are flipped
                // separately, each based on its own current value.
                if (selectAllIcon.isSelected()) {
                    selectAllIcon.setSelected(false);
                } else {
                    selectAllIcon.setSelected(true);
                }
                if (collectionAdapter != null) {
                    //取消全选
                    if (collectionAdapter.selectAll) {
                        collectionAdapter.setSelectAll(false);
                    } else {
                        //全选
                        collectionAdapter.setSelectAll(true);
                    }
                }
                break;
            //取消收藏
            case R.id.cancel_collection:
                //清空之前的选择商铺
                selectedStoreIds.clear();
                //取出选中的商铺编号
                for (int i = 0; collectionItems != null && i < collectionItems.size(); i++) {
                    if (collectionItems.get(i).selected) {
                        //添加到选择的商铺
                        selectedStoreIds.add(collectionItems.get(i).getStoreId());
                    }
                }
                //没有选择商铺，提示选择要取消的商铺
                if (selectedStoreIds.size() == 0) {
                    ToastUtil.show(MyCollectionActivity.this, "请选择要取消的店铺");
                    return;
                }
                //请求商铺取消收藏
                for (int i = 0; i < selectedStoreIds.size(); i++) {
                    cancelCollection(selectedStoreIds.get(i));
                }
                break;
        }
    }

    /**
     * 取消商铺的收藏
     *
     * @param id 商铺编号
     */
    private void cancelCollection(String id) {
        /**
         * 请求参数
         * token
         * mid 商铺编号
         */
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        // The server receives the store id under the key "mid", alongside the login token.
        params.put("token", AuthPrefs.getToken(this));
        params.put("mid", id);
        //发送取消收藏请求
        requestHttpData(ApiConfig.ApiUrls.cancelFavoriteUrl, REQUEST_CANCEL_COLLECTION, FProtocol.HttpMethod.POST, params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //进入商铺详情页面
        Intent intent = new Intent(this, StoreDetailActivity.class);
        // position is used directly as an index into collectionItems, the same list handed to the
        // adapter, to read the store id and status.
        intent.putExtra("extraFrom", 3);
        //商铺编号
        intent.putExtra("storeId", collectionItems.get(position).getStoreId());
        //商铺状态
        intent.putExtra("status", collectionItems.get(position).getStatus());
        startActivity(intent);
    }

    /**
     * Both request codes switch the overlay to RETRY. Tapping it then reissues only the list
     * request.
     */
    @Override
    public void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String result) {
        super.onRequestError(requestCode, responseStatus, result);
        switch (requestCode) {
            case REQUEST_COLLECTION_LIST:
                setLoadingStatus(BaseActivity.LoadingStatus.RETRY);
                break;
            case REQUEST_CANCEL_COLLECTION:
                setLoadingStatus(BaseActivity.LoadingStatus.RETRY);
                break;
        }
    }
}
