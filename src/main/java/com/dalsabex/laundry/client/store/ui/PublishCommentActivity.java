/*
 * Lists all reviews of one store, ten per page, in a pull-to-refresh list. requestComments builds
 * the request for page 1 or for the next page. The request id it picks decides, in
 * onRequestSuccess, whether a new adapter replaces the list or the page is appended to the current
 * one. The first load, a pull-down and the retry tap load page 1, and a pull-up loads the next
 * page. The add-more flag is set again from the size of each page that arrives.
 */
package com.dalsabex.laundry.client.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.common.network.FProtocol;
import com.common.viewinject.annotation.InjectView;
import com.common.widget.FootLoadingListView;
import com.common.widget.PullToRefreshBase;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.EvaluationEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.store.adapter.EvaluateAdapter;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * 全部评价界面.
 */
public class PublishCommentActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * Request ids that tell onRequestSuccess and onRequestError which kind of page a response
     * belongs to.
     */
    private static final int REQUEST_FIRST_PAGE = 1;
    private static final int REQUEST_NEXT_PAGE = 2;
    // 评论的ListView.
    @InjectView(R.id.publish_comment_list)
    private FootLoadingListView commentList;

    @InjectView(R.id.left_button)
    private ImageView backButton;

    // 店铺ID.
    private String storeId;

    // 评论的适配器.
    private EvaluateAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_comment_act);
        ViewInjector.inject(this);
        Intent intent = getIntent();
        storeId = intent.getStringExtra("storeId");
        // The first load asks for page 1 with the first-page id.
        requestComments(false);
        setupViews();
    }

    // 请求网络评论信息.
    private void requestComments(boolean getNext) {
        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        // The id chosen here decides whether the response replaces the list or is appended to it.
        int action = REQUEST_FIRST_PAGE;
        params.put("mid", storeId);
        if (getNext) {
            // The next page number is the adapter's page plus one, so commentAdapter must already
            // exist; it is created only after a first page returned items. The int sum comes first
            // and is then made a string, so an adapter holding page 2 sends "3".
            params.put("page", commentAdapter.getPage() + 1 + "");
            action = REQUEST_NEXT_PAGE;
        } else {
            params.put("page", "1");
        }
        // Ten per page, the same count the size checks in onRequestSuccess compare against.
        params.put("limit", "10");
        requestHttpData(ApiConfig.ApiUrls.evaluateListUrl, action, FProtocol.HttpMethod.POST, params);
    }

    // 初始化全部评价界面控件.
    private void setupViews() {
        setTitle("查看评价");
        backButton.setOnClickListener(this);
        // Pull-down reloads page 1 and replaces the list; pull-up appends the next page.
        commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                requestComments(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                requestComments(true);
            }
        });

        // Taps on the loading layout go to the loading_layout case in onClick.
        setLoadingClickListener(this);
        setLoadingStatus(LoadingStatus.LOADING);
    }

    // 网络请求返回的数据.
    @Override
    protected void onRequestSuccess(int requestId, String result) {
        super.onRequestSuccess(requestId, result);
        switch (requestId) {
            case REQUEST_FIRST_PAGE:
                // The pull-down indicator is stopped before the null check, as for the next page.
                commentList.onRefreshComplete();
                if (result != null) {
                    // The loading overlay is hidden once a body arrives; a null or empty list then
                    // shows the EMPTY state instead.
                    List<EvaluationEntities> entities = ResponseParser.parseEvaluationList(result);
                    setLoadingStatus(LoadingStatus.GONE);
                    if (entities != null && entities.size() > 0) {
                        // Each first-page response builds a new adapter, dropping any pages
                        // appended before, so a pull-down starts paging again from page 1.
                        commentAdapter = new EvaluateAdapter(this, entities);
                        commentList.setAdapter(commentAdapter);
                        // Loading more stays enabled while the page just received is full, with the
                        // 10 items of the limit sent. Page 1 with 10 items enables it, and page 3
                        // with 2 items disables it.
                        if (entities.size() >= 10) {
                            commentList.setCanAddMore(true);
                        } else {
                            commentList.setCanAddMore(false);
                        }
                    } else {
                        setLoadingStatus(LoadingStatus.EMPTY);
                    }
                } else {
                    setLoadingStatus(LoadingStatus.EMPTY);
                }
                break;
            case REQUEST_NEXT_PAGE:
                commentList.onRefreshComplete();
                if (result != null) {
                    List<EvaluationEntities> entities = ResponseParser.parseEvaluationList(result);
                    // A null parse leaves the list and the add-more flag as they were.
                    if (entities == null) {
                        break;
                    }
                    // An empty page adds nothing, and since 0 is under 10 it also turns off
                    // loading more.
                    commentAdapter.appendPage(entities);
                    if (entities.size() >= 10) {
                        commentList.setCanAddMore(true);
                    } else {
                        commentList.setCanAddMore(false);
                    }
                }
                break;
        }
    }

    // 处理界面控件的监听.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮.
            case R.id.left_button:
                finish();
                break;
            // 加载失败后刷新.
            case R.id.loading_layout:
                // Reloads page 1 after a failed first load.
                requestComments(false);
                setLoadingStatus(LoadingStatus.LOADING);
                break;
        }
    }

    // 请求错误.
    @Override
    public void onRequestError(int requestId, FProtocol.NetDataProtocol.ResponseStatus status, String message) {
        super.onRequestError(requestId, status, message);
        // Either failure stops the pull-down indicator or the footer spinner.
        commentList.onRefreshComplete();
        // Only a failed first page shows RETRY; a failed next page leaves the comments already
        // loaded on screen.
        switch (requestId) {
            case REQUEST_FIRST_PAGE:
                setLoadingStatus(LoadingStatus.RETRY);
                break;
        }
    }
}
