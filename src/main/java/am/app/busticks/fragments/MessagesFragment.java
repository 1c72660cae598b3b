/*
 * Chat-style screen that lists messages fetched from the API and lets the user send a new
 * question. loadMessages replaces the whole adapter content with the server list and runs on first
 * view creation and on each pull-to-refresh. sendMessage posts the typed text and appends the
 * single returned message to the adapter without reloading. Both check connectivity first and fall
 * back to the network toast, and both run through Retrofit's enqueue, so results arrive after the
 * method has returned.
 */
package am.app.busticks.fragments;

import am.app.busticks.R;
import am.app.busticks.adapters.MessagesAdapter;
import am.app.busticks.client.ApiManager;
import am.app.busticks.client.Results;
import am.app.busticks.utils.Utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesFragment extends StackFragment {

    private static final String TAG = MessagesFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private EditText mInputMessage;
    private MessagesAdapter mMessagesAdapter;
    /**
     * Last list received from the server; replaced, not merged, on each successful load.
     */
    private ArrayList<Results.Message> mMessagesList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the most recently sent text; each send overwrites it, so the callbacks use their own
     * captured copy instead.
     */
    private String mMessage;

    public MessagesFragment() {
        super(TAG);
    }

    public static MessagesFragment newInstance() {
        Bundle args = new Bundle();
        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.label_nav_messages);
        // initView runs first so the input field and send button are wired; initRecyclerView then
        // starts the first load.
        initView(view);
        initRecyclerView(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void initView(View view) {
        mInputMessage = view.findViewById(R.id.input_fragment_message);
        view.findViewById(R.id.image_fragment_message_send).setOnClickListener(mOnClickListener);
    }

    /**
     * The adapter is created before the first load so the load's callback has somewhere to put
     * messages.
     */
    public void initRecyclerView(View view) {
        mMessagesAdapter = new MessagesAdapter(getActivity());
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_fragment_messages);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_red);
        mRecyclerView = view.findViewById(R.id.recycler_messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The load is only enqueued here; its callback runs later on the main thread, by which
        // time setAdapter below has attached the adapter.
        loadMessages();
        mRecyclerView.setAdapter(mMessagesAdapter);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_fragment_message_send:
                    sendMessage();
                    // sendMessage() reads the input synchronously before this clear, so the
                    // request carries the typed text. Offline the box keeps the text; a send
                    // that fails later puts it back.
                    if (Utils.isOnline(getActivity())) {
                        mInputMessage.setText("");
                    }
                    break;
              default:
                  break;
            }
        }
    };

    /**
     * Stops the swipe spinner at once and relies on the indicator loadMessages shows through
     * showLoading.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mSwipeRefreshLayout.setRefreshing(false);
            loadMessages();
        }
    };

    /**
     * Offline it shows the toast and dismisses any progress dialog without reading the input.
     */
    public void sendMessage() {
        if (!Utils.isOnline(getActivity())) {
            Utils.showNetworkToast(getActivity());
            dismissProgressDialog();
        } else {
            mMessage = mInputMessage.getText().toString();
            // Captured per call so this callback uses this send's text even if another send
            // changes mMessage first.
            final String text = mMessage;
            Call<Results.Message> call = ApiManager.getApiClient(getActivity()).sendQuestion(mMessage);
            call.enqueue(new Callback<Results.Message>() {
                @Override
                public void onResponse(Call<Results.Message> call, Response<Results.Message> response) {
                    // Only status 200 adds a message; any other status, such as 201 or 500, adds
                    // nothing. A 200 with no body still adds a locally built message from the
                    // captured text, stamped with the current time and owner "user", so the sent
                    // text shows in the list either way.
                    if (response.code() == 200) {
                        Results.Message message;
                        if (response.body() != null) {
                            message = response.body();
                        } else {
                            message = new Results().getMessageInstance();
                            message.text = text;
                            message.created_at = Utils.formatDate(System.currentTimeMillis());
                            message.owner = "user";
                        }
                        mMessagesAdapter.addMessage(message);
                    }

                }

                // On failure the text goes back into the box, with the no-network toast.
                @Override
                public void onFailure(Call<Results.Message> call, Throwable t) {
                    if (isAdded()) {
                        mInputMessage.setText(text);
                        Utils.showNetworkToast(getActivity());
                    }
                }
            });
        }

    }

    /**
     * Offline it shows the toast and dismisses the progress dialog. Online it shows the loading
     * indicator and, when the response has a body, clears the adapter and adds every message from
     * it; a null body, which Retrofit gives for non-2xx responses, leaves the current list on
     * screen.
     */
    public void loadMessages() {
        if (!Utils.isOnline(getActivity())) {
            Utils.showNetworkToast(getActivity());
            dismissProgressDialog();
        } else {
        showLoading();
        Call<ArrayList<Results.Message>> call = ApiManager.getApiClient(getActivity()).getMessages();
        call.enqueue(new Callback<ArrayList<Results.Message>>() {
            @Override
            public void onResponse(Call<ArrayList<Results.Message>> call, Response<ArrayList<Results.Message>> response) {
                // Dismissed before the body is checked, so the indicator goes away even when
                // nothing new is shown.
                dismissProgressDialog();
                if (response.body() != null) {
                    mMessagesList = response.body();
                    mMessagesAdapter.clear();
                    mMessagesAdapter.addAllMessages(mMessagesList);

                }
            }

                @Override
                public void onFailure(Call<ArrayList<Results.Message>> call, Throwable t) {
                    // A failed load only hides the indicator; the list keeps its previous content
                    // and no toast is shown.
                    dismissProgressDialog();
                }
            });
        }
    }


}
