/*
 * Builds its list once in onCreate by wrapping each cached status whose statusWhatsapp is 2 in a
 * ContactRequest. It sorts that list and hands it to a MatchAdapter. removeRequest shrinks the
 * same list, and when the last entry goes it leaves through onBackPressed, which restores the
 * original intent.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Collections;
import java.util.Comparator;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.ContactRequest;
import br.com.welvilio.intoyou.model.user.ContactStatus;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.view.adapter.MatchAdapter;

/**
 * Lists pending contact requests from FirebaseBaseActivity.pendingCache, newest first.
 */
public class MatchRequestActivity extends DrawerActivity implements View.OnClickListener {

    public MatchAdapter adapter;

    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    /**
     * The adapter is given this same list, so removals show up after notifyDataSetChanged.
     */
    public SafeList<ContactRequest> requests = new SafeList<>();


//Methods -----------------------------------------------------------------------------------------
    private void loadRequests() {
        for (ContactStatus contactStatus : FirebaseBaseActivity.pendingCache) {
            // 2 marks a pending request
            if (contactStatus.statusWhatsapp == 2) {
                requests.add(new ContactRequest(contactStatus, "statusWhatsapp"));
            }
        }

        sortRequests();
    }

    /**
     * Must run after recyclerView has been found, since it sets the layout manager and adapter on
     * it.
     */
    private void setupRecycler() {
        sortRequests();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MatchAdapter(activity, requests);
        recyclerView.setAdapter(adapter);
    }

    private void sortRequests() {
        Collections.sort(requests, new Comparator<ContactRequest>() {
            @Override
            public int compare(ContactRequest l1, ContactRequest l2) {
                // Descending by u, so 300 comes before 200. Collections.sort is stable,
                // so ties keep their load order.
                if (l1.u > l2.u) {
                    return -1;
                } else if (l1.u < l2.u) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Removing the last request leaves the screen instead of showing an empty list. Otherwise the
     * adapter is told to redraw.
     */
    public void removeRequest(final ContactRequest request) {
        requests.remove(request);
        if (requests.isEmpty()) {
            onBackPressed();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

//Events ------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back never finishes the activity the usual way. It always returns to the original
        // intent.
        restoreOriginalIntent(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_fullwidth);

        if (!isFinishing()) {
            setupToolbar(R.menu.menu_empty);
            setTitle(getResources().getString(R.string.title_requests));
            enableHomeUp();

            //Log Event
            AnalyticsHelper.logEvent(activity, "requests");

            //Load requests
            loadRequests();

            //Bind views
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

            //Recycler
            setupRecycler();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // recyclerView is set only when onCreate got past the finishing check, so it can be null
        // here. Detaching the adapter lets it go with the view.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }
}
