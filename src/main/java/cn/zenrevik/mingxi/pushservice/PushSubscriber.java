/*
 * Decides what a push should be about. loadSubscriptions merges recent plays and saved books into
 * one list. It posts that list as a query and compares the returned counts with the local ones to
 * find an updated book. subscribe instead asks the ContentRepository for ranked books.
 * SubscribeCallback then picks one, stores it in selected and messages the handler. Only
 * loadSubscriptions rebuilds subscriptions, and findUpdated depends on it having done so.
 */
package cn.zenrevik.mingxi.pushservice;

import android.os.Handler;

import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSubscriber {

    /**
     * Read by SubscribeCallback as the exclusive bound for its random index, so only ranks 0 to 2
     * can be picked.
     */
    final int limit = 3;

    private final String subscribeUrl =
            "http://subscribe.example/res.subscribe";

    /**
     * Raw lists of Book, cast at each use. subscriptions holds the local books; remoteItems holds
     * the server's id and count pairs.
     */
    private List subscriptions;
    private List remoteItems;
    private ContentRepository source = new ContentRepository();
    /**
     * Written by SubscribeCallback and read through getSelected when MessageHandler builds the
     * ranked-book text.
     */
    Book selected;

    /**
     * Posts the query, reads the whole body and returns the first updated subscription. Returns
     * null on any I/O failure; the connection is let go either way.
     */
    private Book postRequest(String request) {

        HttpURLConnection conn = null;
        try {
            URL url = new URL(subscribeUrl);
            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.connect();
            DataOutputStream out = new DataOutputStream(
                    conn.getOutputStream());
            out.write(request.getBytes());
            out.flush();
            out.close();
            InputStreamReader in = new InputStreamReader(
                    conn.getInputStream());
            BufferedReader buffer = new BufferedReader(in);
            String line = "";
            String responseJson = "";
            while (((line = buffer.readLine()) != null)) {
                responseJson += line;
            }
            Logger.log("hha", responseJson);
            in.close();
            conn.disconnect();
            // Parsing fills remoteItems, which findUpdated then compares against the subscriptions
            // built just before this request.
            parseResponse(responseJson);
            return findUpdated();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;

    }

    /**
     * Reads the child array and keeps only id and count, both sent as strings. If a JSONException
     * occurs, items parsed before it stay in the list. A body with no child array gives an empty
     * list, so no update is found.
     */
    private List parseResponse(String json) {

        remoteItems = new ArrayList();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray array = root.getJSONArray("child");

            int length = array.length();

            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                Book subItem = new Book();
                subItem.tableId = Integer.parseInt(object.getString("id"));
                subItem.count = Integer.parseInt(object.getString("count"));
                Logger.log("hha", "id" + subItem.tableId
                        + "count" + subItem.count);
                remoteItems.add(subItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return remoteItems;
    }

    // Returns the first subscribed book whose remote count grew
    private Book findUpdated() {

        // The outer loop follows server order, and the local Book is returned, not the remote one.
        // For example, local id 7 with count 10 against remote id 7 with count 12 returns the
        // local book. Equal or lower counts never match.
        for (int i = 0; i < remoteItems.size(); i++) {
            for (int j = 0; j < subscriptions.size(); j++) {
                if (((Book) remoteItems.get(i)).tableId ==
                        ((Book) subscriptions.get(j)).tableId
                        && ((Book) remoteItems.get(i)).count >
                        ((Book) subscriptions.get(j)).count) {
                    return (Book) subscriptions.get(j);
                }
            }
        }

        return null;
    }

    /**
     * Type 2 becomes album, type 1 becomes playlist, and other types are left out. Books of type 2
     * id 7 and type 1 id 9 give
     * "op=query&client=mingxi&encoding=utf-8&content=(type:album,id:7)(type:playlist,id:9)".
     */
    private static String buildQuery(List results) {

        StringBuffer sb = new StringBuffer();
        sb.append("op=query&client=mingxi").append("&encoding=utf-8")
                .append("&content=");

        for (int i = 0; i < results.size(); i++) {
            if (((Book) results.get(i)).type ==
                    2) {
                sb.append("(type:album,id:" +
                        ((Book) results.get(i)).tableId + ")");
            } else if (((Book) results.get(i)).type ==
                    1) {
                sb.append("(type:playlist,id:" +
                        ((Book) results.get(i)).tableId + ")");
            }
        }

        return sb.toString();
    }

    public final Book getSelected() {
        return selected;
    }

    /**
     * Does not return a book; the outcome arrives later through SubscribeCallback and the given
     * handler.
     */
    public final void subscribe(Handler handler) {
        source.loadRank(new SubscribeCallback(this, handler), true);
    }

    public final Book loadSubscriptions() {
        // Rebuilt on every call: recent plays first, then saved books. Either source may be null.
        // The request is sent even when both lists are empty.
        subscriptions = new ArrayList();
        List recentPlays = source.getRecentPlays();
        List savedBooks = source.getSavedBooks();
        if (recentPlays != null) {
            for (int i = 0; i < recentPlays.size(); i++) {
                subscriptions.add(recentPlays.get(i));
            }
        }
        if (savedBooks != null) {
            for (int i = 0; i < savedBooks.size(); i++) {
                subscriptions.add(savedBooks.get(i));
            }
        }

        if (subscriptions == null) {
            return null;
        }
        // A null result covers both no update and a failed request, and checkAndPush then falls
        // back to subscribe.
        return postRequest(buildQuery(subscriptions));
    }

}
