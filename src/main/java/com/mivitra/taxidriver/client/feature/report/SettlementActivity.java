/*
 * Shows a driver's settlement history as a paged list. The first page and its currency arrive
 * through the launching intent. Later pages, pull-to-refresh reloads and retries all send the same
 * "settlementHistory" socket request built from offset, pageSize and currency. The answer comes
 * back through onSocketResponse into handleSettlementResponse, which appends tickets to the
 * adapter. The scroll listener, the refresh callback and the response handlers share offset,
 * loading and the adapter.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.andalecabo.driver.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CurrencyUtils;
import unnamed.DialogUtils;
import unnamed.RequestJsonBuilder;
import unnamed.SettlementAdapter;
import unnamed.SettlementHistory;
import unnamed.SettlementTicket;
import unnamed.SettlementTotal;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

//VIEW SETTLEMENT HISTORY
public class SettlementActivity extends BaseActivity implements AbsListView.OnScrollListener {

    @BindView(R.id.lvAllSettlement) ListView lvAllSettlement;
    @BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.tvNoResultSettlement) TextView tvNoResultSettlement;
    @BindView(R.id.pbSettlement) View pbSettlement;
    @BindView(R.id.tvTotalSettlePaid) TextView tvTotalSettlePaid;
    @BindView(R.id.tvTitleSettleAmount) TextView tvTitleSettleAmount;

    SettlementAdapter adapter;
    /**
     * Currency code taken from the intent. It is used in every request, for the symbol in the
     * title and for rounding totals.
     */
    String currency;
    /**
     * Index of the first ticket in the last requested page. It moves in steps of pageSize, so with
     * 20 it goes 0, 20, 40.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * True while a scroll-triggered page request is outstanding, so more scroll events don't
     * request the same page again.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettlementHistory model = (SettlementHistory) getIntent().getSerializableExtra("model");
        List<SettlementTicket> listSettlement = model.getTicket();
        SettlementTotal total = model.getTotal();
        currency = getIntent().getStringExtra("currency");
        // The adapter and scroll listener are set up only when that first page has tickets. If it
        // is empty, adapter stays null until a refresh brings tickets, so scroll paging and the
        // refresh clear are skipped.
        if (listSettlement != null && !listSettlement.isEmpty()) {
            tvTitleSettleAmount.setText(String.format(getString(R.string.total_set_amount), CurrencyUtils.getCurrency(currency).getSymbol()));
            adapter = new SettlementAdapter(this, listSettlement, currency);
            lvAllSettlement.setAdapter(adapter);
            lvAllSettlement.setOnScrollListener(this);
            if (total != null) {
                tvTotalSettlePaid.setText(CurrencyUtils.roundNumber(currency, total.getTotalAmount()));
            }
        }

        // A refresh empties the list and restarts at offset 0, and the new first page is appended
        // to the emptied adapter. Unlike requestSettlements, it leaves the progress bar and
        // no-result text unchanged, so the swipe indicator is the only progress shown.
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (adapter != null) {
                adapter.clear();
            }
            offset = 0;
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            JSONObject params = RequestJsonBuilder.getJSONGetListSettlement(offset, pageSize, currency);
            callSocket(new SocketRequest(params, "settlementHistory", SettlementActivity.this));
        });

    }

    /**
     * Requests the page at the current offset, with the progress bar shown and the no-result text
     * hidden while it loads. Scroll paging and the retry tap both use it.
     */
    private void requestSettlements() {
        pbSettlement.setVisibility(View.VISIBLE);
        tvNoResultSettlement.setVisibility(View.GONE);
        JSONObject params = RequestJsonBuilder.getJSONGetListSettlement(offset, pageSize, currency);
        callSocket(new SocketRequest(params, "settlementHistory", SettlementActivity.this));
    }

    @Override
    public void onSocketResponse(String event, SocketResponse response) {
        if (response.isSuccess()) {
            // Successful events other than "settlementHistory" are ignored.
            switch (event) {
                case "settlementHistory":
                    handleSettlementResponse(response.getModel());
                    break;
                default:
                    break;
            }
        } else {
            // On failure, loading and the refresh indicator are reset so paging can ask again. The
            // no-result text is shown, and tapping it retries the same offset.
            loading = false;
            swipe_refresh_list.setRefreshing(false);
            pbSettlement.setVisibility(View.GONE);
            tvNoResultSettlement.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The refresh indicator, progress bar and loading flag are cleared for every return code. Only
     * 200 appends tickets, 405 is reported as no results, and any other code as a connection error.
     */
    private void handleSettlementResponse(Object model) {
        swipe_refresh_list.setRefreshing(false);
        pbSettlement.setVisibility(View.GONE);
        loading = false;
        SettlementHistory history = SettlementHistory.get(model);
        int returnCode = history.getReturnCode();
        switch (returnCode) {
            case 200:
                List<SettlementTicket> listSettlement = history.getTicket();
                // A 200 with no tickets leaves the list unchanged, so a refresh that returns
                // nothing ends with an empty list and no message.
                if (listSettlement != null && !listSettlement.isEmpty()) {
                    // The adapter is created here when the intent's first page was empty.
                    if (adapter == null) {
                        adapter = new SettlementAdapter(this, new ArrayList<>(), currency);
                        lvAllSettlement.setAdapter(adapter);
                        lvAllSettlement.setOnScrollListener(this);
                    }
                    adapter.addAll(listSettlement);
                    adapter.notifyDataSetChanged();
                    SettlementTotal total = history.getTotal();
                    if (total != null) {
                        tvTotalSettlePaid.setText(CurrencyUtils.roundNumber(currency, total.getTotalAmount()));
                    }
                }
                break;
            case 405:
                DialogUtils.showToast(this, getString(R.string.no_result_found), false);
                break;
            default:
                DialogUtils.showToast(this, getString(R.string.error_connection), false);
                break;
        }
    }

    @OnClick(R.id.tvNoResultSettlement)
    void onRetryLoad() {
        requestSettlements();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(adapter != null) {
            // Paging continues only while each page comes back full. Example: the intent page held
            // 20 tickets and offset is 0. Reaching the last row sees a count of 20, which equals 0
            // + 20, so offset becomes 20 and the next page is requested. If that page brings 7
            // tickets, the count is 27 and never equals 40, so paging stops.
            if(firstVisibleItem + visibleItemCount == totalItemCount && adapter.getCount() == (offset + pageSize) && !loading) {
                offset += pageSize;
                loading = true;
                requestSettlements();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // The IDs in this layout must match those bound by the view binding.
        return R.layout.settlement_activity;
    }
}
