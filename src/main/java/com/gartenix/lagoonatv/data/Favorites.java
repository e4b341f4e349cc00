/*
 * Keeps the favorite content ids for one service in memory and saves them as a comma-separated
 * string under the key "service_" plus the service id. The constructor can restore that string
 * through UserDefaults, and insertItem and removeItem rewrite the whole stored string after each
 * change they make. isFavorite and getItem only read the in-memory list.
 */
package com.gartenix.lagoonatv.data;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

//-----------------------------------------------------------------------------------------------------------------
// Favorites
//-----------------------------------------------------------------------------------------------------------------
public class Favorites {
    private Context mContext = null;
    private String mServiceUniqueIdentifier = null;
    /**
     * Ids in insertion order; insertItem keeps them unique, but ids restored from storage are
     * added without that check.
     */
    private ArrayList<String> mFavoriteContentArrayList = null;

    /**
     * When _restoreFromUserDefaults is false, or no value is stored, the list starts empty.
     */
    public Favorites(Context _mContext, String _mServiceUniqueIdentifier, boolean _restoreFromUserDefaults) {
        mContext = _mContext;
        mServiceUniqueIdentifier = _mServiceUniqueIdentifier;
        mFavoriteContentArrayList = new ArrayList<String>();

        String _userDefaultsString = null;

        if (_restoreFromUserDefaults == true) {
            // Each service gets its own key; a null service id gives the key "service_null".
            _userDefaultsString = UserDefaults.getString(mContext, "service_" + mServiceUniqueIdentifier);
        }

        if (_userDefaultsString != null) {
            String[] _array = null;

            //stored as a comma-separated list
            Log.e("R", "string = " + _userDefaultsString);
            // An id that contains a comma restores as two ids. An empty stored string splits into
            // a single empty element, so a cleared list comes back holding one "" id.
            _array = _userDefaultsString.split(",");

            if (_array != null) {
                Log.e("R", "count = " + _array.length);
                if (_array.length > 0) {
                    for (int i = 0; i < _array.length; i++) {
                        try {
                            if (mFavoriteContentArrayList != null) {
                                mFavoriteContentArrayList.add(_array[i]);
                            }
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins the ids with commas and stores the result. Example: [x, y, z] gives "x,y,z", and an
     * empty list stores "" so the key stays present.
     */
    private void updateUserDefaults() {
        //join the list into a comma-separated string

        String _resultString = null;

        if (mFavoriteContentArrayList != null) {
            if (mFavoriteContentArrayList.size() == 0) {
                _resultString = "";
            } else {

                for (int i = 0; i < mFavoriteContentArrayList.size(); i++) {
                    if (_resultString == null) {
                        // String.valueOf turns a null id into the text "null".
                        _resultString = String.valueOf(mFavoriteContentArrayList.get(i));
                    } else {
                        _resultString += "," + String.valueOf(mFavoriteContentArrayList.get(i));
                    }
                }
            }
        }

        // This is null only when the list itself is null, and then nothing is written.
        if (_resultString != null) {
            UserDefaults.setString(mContext, "service_" + mServiceUniqueIdentifier, _resultString);
        }
    }

    /**
     * Adds _item unless an equal id is already present, then saves the whole list; a duplicate
     * returns false and writes nothing.
     */
    public boolean insertItem(String _item) {
        boolean _itemInserted = false;

        if (mFavoriteContentArrayList != null) {
            boolean _isItemExists = false;

            if (mFavoriteContentArrayList.size() > 0) {
                for (int i = 0; i < mFavoriteContentArrayList.size(); i++) {
                    if (mFavoriteContentArrayList.get(i).equals(_item)) {
                        _isItemExists = true;       //the item is found
                        break;
                    }
                }
            }

            if (_isItemExists == false) {
                //no item exists, insert the new one
                mFavoriteContentArrayList.add(_item);
                _itemInserted = true;

                //update the user defaults
                updateUserDefaults();
            }
        }

        // Returns true only when the item was added.
        return _itemInserted;
    }

    /**
     * Removes the first equal id, saves, and stops searching; when nothing matches it returns
     * false and storage is not touched.
     */
    public boolean removeItem(String _item) {
        boolean _itemRemoved = false;

        if (mFavoriteContentArrayList != null) {
            if (mFavoriteContentArrayList.size() > 0) {
                for (int i = 0; i < mFavoriteContentArrayList.size(); i++) {
                    if (mFavoriteContentArrayList.get(i).equals(_item)) {
                        mFavoriteContentArrayList.remove(i);

                        _itemRemoved = true;     //item removed

                        updateUserDefaults();
                        break;
                    }
                }
            }
        }

        return _itemRemoved;
    }

    /**
     * Linear search using equals; a null _item never matches a non-null id.
     */
    public boolean isFavorite(String _item) {
        boolean _result = false;
        boolean _isItemExists = false;

        if (mFavoriteContentArrayList != null) {
            if (mFavoriteContentArrayList.size() > 0) {
                for (int i = 0; i < mFavoriteContentArrayList.size(); i++) {
                    if (mFavoriteContentArrayList.get(i).equals(_item)) {
                        _isItemExists = true;
                        break;
                    }
                }
            }
        }

        if (_isItemExists == true) {
            _result = true;
        } else {
            _result = false;
        }

        return _result;
    }

    /**
     * Returns the live list, so changes made through it are not saved until the next successful
     * insertItem or removeItem.
     */
    public ArrayList<String> favoritesArrayList() {
        return mFavoriteContentArrayList;
    }

    /**
     * Returns null for an index at or past the end; a negative index is not checked before get.
     */
    public String getItem(int _index) {
        if (mFavoriteContentArrayList != null && _index < mFavoriteContentArrayList.size()) {
            return mFavoriteContentArrayList.get(_index);
        }

        return null;
    }
}
//-----------------------------------------------------------------------------------------------------------------
// End of Favorites
//-----------------------------------------------------------------------------------------------------------------
