/*
 * Turns a JSON array of content items into an ordered list in which favorite items come first and
 * all other items follow. Both setContent and setFavorites store their argument and call
 * filterContent, which rebuilds the list from the stored array and the current Favorites. Each
 * group is sorted by its "title" string, and items without a title go last within their group. The
 * same list object is cleared and refilled on each rebuild, so callers that hold it see the new
 * order.
 */
package com.gartenix.lagoonatv.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

//-----------------------------------------------------------------------------------------------------------------
// ContentListWithFavorites
//-----------------------------------------------------------------------------------------------------------------
public class ContentListWithFavorites {
    /**
     * Last array given to setContent, kept so that filterContent can rebuild the list when
     * favorites change.
     */
    private JSONArray mSourceContentJSONArray = null;
    /**
     * Created once in the constructor and refilled in place, so the reference returned by
     * contentArrayList() stays current.
     */
    private ArrayList<JSONObject> mContentArrayList = null;
    private Favorites mFavorites = null;

    public ContentListWithFavorites() {
        mContentArrayList = new ArrayList<JSONObject>();
    }

    public void setContent(JSONArray _content) {
        // A null array is ignored, and the previous content stays in place.
        if (_content == null) {
            return;
        }

        mSourceContentJSONArray = _content;

        filterContent();
    }

    /**
     * Splits the items into two groups by unique_id, sorts each group, then joins them. Example:
     * items titled B (favorite), A, C (favorite) come out as B, C, A.
     */
    public void filterContent() {
        if (mSourceContentJSONArray == null) {
            return;
        }

        ArrayList<JSONObject> _favoriteContentJSONObjectList = new ArrayList<JSONObject>();
        ArrayList<JSONObject> _nonFavoriteContentJSONObjectList = new ArrayList<JSONObject>();

        if (mSourceContentJSONArray.length() > 0) {
            for (int i = 0; i < mSourceContentJSONArray.length(); i++) {
                try {
                    // An element that is not a JSON object throws here and is skipped by the outer
                    // catch.
                    JSONObject _jSONObject = mSourceContentJSONArray.getJSONObject(i);

                    // Nothing is added while mFavorites is null, so until setFavorites is called
                    // the rebuilt list is empty.
                    if (_jSONObject != null && mFavorites != null) {
                        String _uniqueIdentifier = null;

                        // A missing or unreadable unique_id leaves the id null; isFavorite(null)
                        // matches no stored id, so the item goes to the non-favorite group.
                        if (_jSONObject.has("unique_id")) {
                            try {
                                _uniqueIdentifier = _jSONObject.getString("unique_id");
                            } catch (Exception e) {
                                //do nothing
                            }
                        }
                        if (mFavorites.isFavorite(_uniqueIdentifier) == true) {
                            _favoriteContentJSONObjectList.add(_jSONObject);
                        } else {
                            _nonFavoriteContentJSONObjectList.add(_jSONObject);
                        }
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }
        }

        // Titles are compared with String.compareTo, which is case-sensitive, so "Zoo" sorts
        // before "apple".
        Collections.sort(_favoriteContentJSONObjectList, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Items with no title sort after titled items and keep their order among
                // themselves.
                if (a == null || b == null || a.has("title") == false || b.has("title") == false) {
                    boolean _hasTitleA = a != null && a.has("title");
                    boolean _hasTitleB = b != null && b.has("title");
                    // Returns 0 when both items lack a title, -1 when only a has one so a goes
                    // first, and 1 when only b has one.
                    return (_hasTitleA == _hasTitleB) ? 0 : (_hasTitleA ? -1 : 1);
                }

                String _titleValueA = null;
                String _titleValueB = null;

                try {
                    _titleValueA = a.getString("title");
                    _titleValueB = b.getString("title");
                } catch (Exception e) {
                    //do nothing
                }

                return _titleValueA.compareTo(_titleValueB);
            }
        });

        // Uses the same title ordering as the favorite group.
        Collections.sort(_nonFavoriteContentJSONObjectList, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject a, JSONObject b) {
                if (a == null || b == null || a.has("title") == false || b.has("title") == false) {
                    boolean _hasTitleA = a != null && a.has("title");
                    boolean _hasTitleB = b != null && b.has("title");
                    return (_hasTitleA == _hasTitleB) ? 0 : (_hasTitleA ? -1 : 1);
                }

                String _titleValueA = null;
                String _titleValueB = null;

                try {
                    _titleValueA = a.getString("title");
                    _titleValueB = b.getString("title");
                } catch (Exception e) {
                    //do nothing
                }

                return _titleValueA.compareTo(_titleValueB);
            }
        });

        // Adding the favorites first places every favorite above every non-favorite.
        if (mContentArrayList != null) {
            mContentArrayList.clear();
            mContentArrayList.addAll(_favoriteContentJSONObjectList);
            mContentArrayList.addAll(_nonFavoriteContentJSONObjectList);
        }
    }

    public ArrayList<JSONObject> contentArrayList() {
        return mContentArrayList;
    }

    /**
     * Returns 0 instead of failing when there is no list.
     */
    public int contentArrayListSize() {
        if (mContentArrayList != null) {
            return mContentArrayList.size();
        }

        return 0;
    }

    /**
     * Returns null for an index at or past the end; a negative index goes to ArrayList.get, which
     * throws IndexOutOfBoundsException.
     */
    public JSONObject getItem(int _index) {
        if (mContentArrayList != null && _index < mContentArrayList.size()) {
            return mContentArrayList.get(_index);
        }

        return null;
    }

    /**
     * Null is ignored; otherwise the list is regrouped at once with the stored content.
     */
    public void setFavorites(Favorites _item) {
        if (_item == null) {
            return;
        }

        mFavorites = _item;

        filterContent();
    }
}
//-----------------------------------------------------------------------------------------------------------------
// End of ContentListWithFavorites
//-----------------------------------------------------------------------------------------------------------------
