/*
 * Search screen that queries an API as the filter text changes and lists the JSON objects it gets
 * back by their "name". onFilterChanged finds the Field whose view is the search box and puts the
 * text into requestParams under that field's requestKey, or under its name when the key is empty.
 * It then starts an ApiRequestTask on the field's action path. The answer reaches onUrlResponse,
 * which fills items from the array named after that field. Choosing an item keeps its data in
 * requestJson and pushes the screen named by the screen's action, unless a nextButton footer field
 * exists.
 */
package app.screens;

import android.os.AsyncTask;

import app.screens2.BaseScreen;
import app.screens2.SearchableScreen;

import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMedicationViewController extends SearchableScreen {
    public AsyncTask loadTask;
    public JSONObject requestJson;
    public UrlResponse callback;

    public String getItemName(int index) {
        return ((JSONObject) items.get(index)).optString("name");
    }

    @Override
    public String getItemText(int index) {
        return getItemName(index);
    }

    public void stopPendingLoad(String identifier) {
        loadTask = null;
    }

    @Override
    public void onFilterChanged(String text) {
        super.onFilterChanged(text);
        stopPendingLoad(screen.identifier);
        Field field = searchFieldModel();
        if (field == null || field.action == null || field.action.value == null) return;
        requestParams.params.put(field.requestKey.isEmpty() ? field.name : field.requestKey, text);
        // The leading slash is stripped, so "/a/b" is sent as "a/b".
        loadTask = new ApiRequestTask(field, ApiClient.HttpMethod.GET).execute(field.action.value.replaceFirst("^/", ""));
    }

    @Override
    public void onUrlResponse(UrlResponse response) {
        Field field = searchFieldModel();
        // When there is no search field or no array under its name, the response gets the
        // inherited handling instead.
        JSONArray found = response.responseData == null || field == null ? null : response.responseData.optJSONArray(field.name);
        if (found == null) { super.onUrlResponse(response); return; }
        callback = response;
        loadTask = null;
        items.clear();
        for (int i = 0; i < found.length(); i++) items.add(found.optJSONObject(i));
        if (resultsAdapter != null) resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectItem(int index) {
        super.selectItem(index);
        requestJson = selectedData;
        if (screen.action == null || Field.getFieldByName(screen.footerFields, "nextButton") != null) return;
        BaseScreen next = Screen.loadScreenByIdentifier(activity, screen.action.value, createRequestParams(), callback, requestJson);
        if (next == null) return;
        next.screen.delegate = screen.delegate;
        screenStackController.pushScreen(next, true);
    }

    private Field searchFieldModel() {
        // Matched by view identity against the search field; null when no field owns it.
        for (Field f : screen.fields) if (f.view != null && f.view == searchField) return f;
        return null;
    }
}
