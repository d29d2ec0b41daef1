/*
 * Fills a list first with the servers ServerSettings.defaults gives, then with those the
 * app/servers request returns, read on the main thread. show appends to servers and the adapter in
 * the same order, so a list position indexes the matching ServerInfo. A tap stores that address,
 * closes this screen and goes to launch.
 */
package com.syvonix.finochatapp.modules.server.view;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alverio.um.R;
import com.alverio.um.modules.server.ServerInfo;
import com.alverio.um.modules.server.ServerList;
import com.alverio.um.modules.server.ServerSettings;
import com.syvonix.finochat.components.content.ContextKt;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.utils.Log;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;

/**
 * Lists the built-in servers and those the current server offers; a tap makes that one the app's
 * server and starts the app again on it.
 */
public class ServerSelectingActivity extends AppCompatActivity {
    private static final String TAG = "ServerSelecting";

    interface ServerApi {
        @GET("app/servers")
        Single<ServerList> servers();
    }

    private final List<ServerInfo> servers = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_selecting);
        setTitle(R.string.server_selecting_title);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.server_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            ServerSettings.choose(this, servers.get(position).getServerAddress());
            finish();
            ContextKt.gotoLaunch(this);
        });
        show(ServerSettings.defaults(this));
        request = RetrofitUtil.retrofit().create(ServerApi.class).servers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverList -> {
                    // A reply without a server list adds nothing; on error only a log line is
                    // written and the defaults stay listed.
                    if (serverList.getServers() != null) {
                        show(serverList.getServers());
                    }
                }, t -> Log.e(TAG, "servers", t));
    }

    private void show(List<ServerInfo> more) {
        // Appends rather than replaces, so fetched servers follow the defaults; each row shows the
        // name above the address.
        servers.addAll(more);
        for (ServerInfo server : more) {
            adapter.add(server.getServerName() + "\n" + server.getServerAddress());
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing keeps a late reply from reaching show after the screen is gone.
        request.dispose();
        super.onDestroy();
    }
}
