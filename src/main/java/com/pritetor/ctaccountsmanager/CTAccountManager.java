package com.pritetor.ctaccountsmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritetor.ctutilities.CTWebServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The patron accounts kept on this device, and the web-service calls made for them. Accounts are
 * stored in the default preferences in the order they were added.
 */
public class CTAccountManager {

    public interface CTAccountValidationListener {
        void onAccountValidated(CTPatronAccount patronAccount);

        /** The barcode and password are right, but the account may not be used (it has expired). */
        void onAccountInvalidated(CTPatronAccount patronAccount);

        /** The barcode or the password is wrong. */
        void validationFailed();

        void didFailWithError(String string, int errorCode);
    }

    public interface CTAccountItemsListener {
        void onItemsLoaded(List<Object> items);

        void didFailWithError(String string, int errorCode);
    }

    private static final String ACCOUNTS_KEY = "CTPatronAccounts";
    private static CTAccountManager sharedInstance;

    /** Read when each answer arrives; a null listener is not called. */
    public CTAccountValidationListener validationListener;

    private final Context context;
    private final CTWebServices webServices;
    private final List<CTPatronAccount> accounts;
    private String apiVersion;
    private String libraryCode;

    /**
     * One manager per application; a new application (a new process) gets a new one.
     */
    public static CTAccountManager sharedInstance(Context context) {
        if (sharedInstance == null || sharedInstance.context != context.getApplicationContext()) {
            sharedInstance = new CTAccountManager(context.getApplicationContext());
        }
        return sharedInstance;
    }

    private CTAccountManager(Context context) {
        this.context = context;
        webServices = new CTWebServices(context);
        accounts = new Gson().fromJson(preferences().getString(ACCOUNTS_KEY, "[]"),
                new TypeToken<ArrayList<CTPatronAccount>>() {
                }.getType());
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        this.apiVersion = apiVersion;
        this.libraryCode = libraryCode;
    }

    /**
     * The answer reaches validationListener: the patron for a right barcode and password (valid
     * or not), validationFailed for a wrong one, didFailWithError when the service can't answer.
     */
    public void validateCredentials(String barcode, final String password) {
        webServices.post(url("patron/"), credentials(barcode, password), new CTWebServices.CTWebServicesListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (validationListener == null) {
                    return;
                }
                JSONObject patron = response.optJSONObject("patron");
                if (patron == null) {
                    validationListener.validationFailed();
                    return;
                }
                CTPatronAccount account = new Gson().fromJson(patron.toString(), CTPatronAccount.class);
                account.password = password;
                if (response.optBoolean("valid")) {
                    validationListener.onAccountValidated(account);
                } else {
                    validationListener.onAccountInvalidated(account);
                }
            }

            @Override
            public void didFailWithError(String error, int errorCode) {
                if (validationListener != null) {
                    validationListener.didFailWithError(error, errorCode);
                }
            }
        });
    }

    /**
     * An account with the same barcode is replaced in place; a new one goes at the end.
     */
    public void addAccount(CTPatronAccount account) {
        int index = indexOfBarcode(account.barcode);
        if (index >= 0) {
            accounts.set(index, account);
        } else {
            accounts.add(account);
        }
        save();
    }

    public int numberOfAccounts() {
        return accounts.size();
    }

    /**
     * The manager's own list: later additions and removals show in it.
     */
    public List<CTPatronAccount> getAllStoredAccounts() {
        return accounts;
    }

    public void removeAccountWithBarcode(String barcode) {
        int index = indexOfBarcode(barcode);
        if (index >= 0) {
            accounts.remove(index);
            save();
        }
    }

    /**
     * Loads the patron's items of one type: "checkouts", "holds", "bills" or "reading_history".
     * Holds come as CTHoldItem, bills as CTBillItem, the others as CTCheckoutItem.
     */
    public void loadPatronItems(CTPatronAccount patron, String itemType, CTAccountItemsListener listener) {
        Map<String, String> params = credentials(patron.barcode, patron.password);
        params.put("type", itemType);
        Class<?> itemClass = itemType.equals("holds") ? CTHoldItem.class
                : itemType.equals("bills") ? CTBillItem.class : CTCheckoutItem.class;
        webServices.post(url("patron/items/"), params, itemsListener(itemClass, listener));
    }

    /**
     * Checks the item out to the patron. The listener gets the new checkout as a one-item list, or
     * an empty list when the item can't be checked out.
     */
    public void checkoutItem(CTPatronAccount patron, String itemBarcode, CTAccountItemsListener listener) {
        Map<String, String> params = credentials(patron.barcode, patron.password);
        params.put("item", itemBarcode);
        webServices.post(url("patron/checkout/"), params, itemsListener(CTCheckoutItem.class, listener));
    }

    private CTWebServices.CTWebServicesListener itemsListener(final Class<?> itemClass, final CTAccountItemsListener listener) {
        return new CTWebServices.CTWebServicesListener() {
            @Override
            public void onResponse(JSONObject response) {
                List<Object> items = new Gson().fromJson(response.optString("items", "[]"),
                        TypeToken.getParameterized(ArrayList.class, itemClass).getType());
                listener.onItemsLoaded(items);
            }

            @Override
            public void didFailWithError(String error, int errorCode) {
                listener.didFailWithError(error, errorCode);
            }
        };
    }

    private String url(String path) {
        return CTWebServices.BASE_URL + apiVersion + "/" + path;
    }

    private Map<String, String> credentials(String barcode, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", libraryCode);
        params.put("barcode", barcode);
        params.put("password", password);
        return params;
    }

    private int indexOfBarcode(String barcode) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).barcode.equals(barcode)) {
                return i;
            }
        }
        return -1;
    }

    private void save() {
        preferences().edit().putString(ACCOUNTS_KEY, new Gson().toJson(accounts)).commit();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
