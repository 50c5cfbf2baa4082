/*
 * Manages the saved places: search by name, save a result, remove a place, pick a place, and
 * switch the current location on or off. savedPlaces and searchResults are the lists the two
 * ArrayAdapters wrap. They are changed in place and then the adapter is notified. Every change to
 * the list, and every toggle of the current location, is written through Preference or
 * PreferenceHelper at once. It also sets a RESULT_OK result right away, so leaving with back still
 * tells MainActivity to rebuild its pages.
 */
package com.solterio.weather.forecast.weather.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.database.Preference;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.network.RequestSender;
import com.solterio.weather.forecast.weather.network.ResponseCallback;
import com.solterio.weather.forecast.weather.network.UrlBuilder;
import com.solterio.weather.forecast.weather.service.LocationService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The saved places: search a place by name through the relay's geocode request, save a result,
 * remove a saved place, pick one, and switch the current location on or off. The result carries
 * KEY_ADDRESS_LIST_BE_CHANGED when the list changed and KEY_FORMATTED_ADDRESS for a picked place.
 */
public class MyLocationActivity extends AppCompatActivity {
    private EditText searchInput;
    /**
     * Loaded once from Preference. Each change to it is saved back in full and then shown through
     * savedAdapter.
     */
    private ArrayList<Address> savedPlaces;
    /**
     * ArrayAdapter keeps the list it was given, so this list is cleared and refilled and never
     * replaced; a new list would not reach resultAdapter.
     */
    private ArrayList<Address> searchResults = new ArrayList<>();
    private ArrayAdapter<Address> savedAdapter;
    private ArrayAdapter<Address> resultAdapter;
    /**
     * Once true it stays true, so every later result, including a picked place, carries
     * KEY_ADDRESS_LIST_BE_CHANGED.
     */
    private boolean addressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        searchInput = (EditText) findViewById(R.id.et_search_place);
        savedPlaces = Preference.getAddressList(this);
        savedAdapter = buildAdapter(savedPlaces, true);
        resultAdapter = buildAdapter(searchResults, false);

        ListView savedList = (ListView) findViewById(R.id.lv_saved_places);
        savedList.setAdapter(savedAdapter);
        savedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a saved place returns its formatted address and closes the screen;
                // MainActivity then pages to that address.
                returnResult(savedPlaces.get(position).getFormatted_address());
            }
        });
        ListView resultList = (ListView) findViewById(R.id.lv_search_results);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a search result saves it instead of picking it.
                savePlace(searchResults.get(position));
            }
        });
        findViewById(R.id.btn_search_place).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trim makes input of only spaces count as empty, so searchPlace shows the
                // empty-search message and sends no request.
                searchPlace(searchInput.getText().toString().trim());
            }
        });

        CompoundButton currentLocation = (CompoundButton) findViewById(R.id.cb_current_location);
        // The stored value is applied before the listener is attached, so loading it does not save
        // again or mark the list changed.
        currentLocation.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        currentLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", isChecked, MyLocationActivity.this);
                // Both switching on and switching off mark the list changed, so MainActivity
                // rebuilds its pages either way.
                markListChanged();
                if (isChecked) startLocationService();
            }
        });
    }

    /**
     * Both lists use the same row layout; removable shows the remove button only on the saved
     * list.
     */
    private ArrayAdapter<Address> buildAdapter(ArrayList<Address> places, final boolean removable) {
        return new ArrayAdapter<Address>(this, R.layout.item_place, places) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row is filled again instead of inflating a new one.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_place, parent, false);
                ((TextView) row.findViewById(R.id.tv_place_name)).setText(getItem(position).getFormatted_address());
                View removeButton = row.findViewById(R.id.btn_remove_place);
                removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);
                // Set again on every bind, so a recycled row removes the item it now shows. It
                // uses the position from this bind.
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removePlace(position);
                    }
                });
                return row;
            }
        };
    }

    private void searchPlace(String name) {
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.places_empty_search, Toast.LENGTH_SHORT).show();
            return;
        }
        new RequestSender().send(UrlBuilder.buildAddressGeocodeUrl(name), "GET_ADDRESS_GEOCODE", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object object) {
                // The answer can arrive after the screen has started closing; it is dropped then.
                if (isFinishing()) return;
                if (!success) {
                    Toast.makeText(MyLocationActivity.this, R.string.places_search_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each search replaces the earlier results instead of adding to them.
                searchResults.clear();
                searchResults.addAll(parseResults(String.valueOf(object)));
                resultAdapter.notifyDataSetChanged();
                if (searchResults.isEmpty()) {
                    Toast.makeText(MyLocationActivity.this, R.string.places_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The Google Geocoding answer's results carry formatted_address and geometry under the names
     * Address uses; a malformed answer gives no results.
     */
    private ArrayList<Address> parseResults(String response) {
        // Starts empty, so an answer without results, or one that fails to parse, gives an empty
        // list and the not-found message.
        ArrayList<Address> results = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            if (jsonObject != null && jsonObject.has("results")) {
                results = gson.fromJson(jsonObject.get("results"), new TypeToken<ArrayList<Address>>() {
                }.getType());
            }
        } catch (Exception e) {
        }
        return results;
    }

    private void savePlace(Address address) {
        // A place with the same formatted address is already saved: the tap does nothing, without
        // saving or any message.
        for (Address place : savedPlaces) {
            if (place.getFormatted_address().equals(address.getFormatted_address())) return;
        }
        savedPlaces.add(address);
        Preference.saveAddressList(this, savedPlaces);
        savedAdapter.notifyDataSetChanged();
        // The results are cleared after a save, so the same result cannot be tapped twice in a
        // row.
        searchResults.clear();
        resultAdapter.notifyDataSetChanged();
        markListChanged();
    }

    private void removePlace(int position) {
        // Uses the position captured when the row was bound.
        savedPlaces.remove(position);
        Preference.saveAddressList(this, savedPlaces);
        savedAdapter.notifyDataSetChanged();
        markListChanged();
    }

    private void markListChanged() {
        addressListChanged = true;
        // Sets the result now without closing, so a back press still delivers
        // KEY_ADDRESS_LIST_BE_CHANGED.
        returnResult(null);
    }

    /**
     * Sets the result without leaving; a picked place (non-null) also closes the screen.
     */
    private void returnResult(String formattedAddress) {
        Intent intent = new Intent();
        // For example, after a save and then a pick of "Paris", the result carries
        // KEY_ADDRESS_LIST_BE_CHANGED true and KEY_FORMATTED_ADDRESS "Paris", and the screen
        // closes.
        if (addressListChanged) intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        if (formattedAddress != null) intent.putExtra("KEY_FORMATTED_ADDRESS", formattedAddress);
        setResult(RESULT_OK, intent);
        if (formattedAddress != null) finish();
    }

    private void startLocationService() {
        // The service starts only when both fine and coarse location are already granted;
        // otherwise both are requested with code 120.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, LocationService.class));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 120);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first answer, for fine location, is checked before the service is started.
        if (requestCode == 120 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, LocationService.class));
        }
    }
}
