/*
 * Flattens a nested tree of items, found under "Items", into a flat list in depth-first pre-order.
 * Each node gets a new random UUID and its parent's UUID, or null at the root, so the tree can be
 * rebuilt from the flat list. JSON errors are logged instead of thrown, and whatever was collected
 * is returned.
 */
package com.quaritra.compliance.androidv17.parsers;

import com.quaritra.compliance.androidv17.json.entities.MultiLevelDropDown;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiLevelDropDownParser {
    /**
     * Only a bad top-level string or a missing "Items" array reaches this catch, and then the list
     * comes back empty. Errors deeper in the tree are caught inside parseChildren.
     */
    public static List<MultiLevelDropDown> parse(final String source) {
        List<MultiLevelDropDown> result = new ArrayList<>();
        try {
            JSONObject fullJsonObject = new JSONObject(source);
            JSONArray rootArray = fullJsonObject.getJSONArray("Items");
            parseChildren(result, rootArray, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every call appends to the same result list, and a node is added before its children. For
     * example, Items [A{Children:[B]}, C] gives A (parent null), then B (parent A's id), then C
     * (parent null).
     */
    private static List<MultiLevelDropDown> parseChildren(final List<MultiLevelDropDown> result, final JSONArray childrenArray, final String parentId) {
        try {
            if (childrenArray.length() <= 0) {
                return result;
            }

            for (int i = 0; i < childrenArray.length(); ++i) {
                MultiLevelDropDown multiLevelDropDown = new MultiLevelDropDown();
                JSONObject jsonObject = childrenArray.getJSONObject(i);
                // Ids are generated on every parse, so parsing the same source twice yields
                // different ids. Only the parent links within one result are consistent.
                multiLevelDropDown.id = UUID.randomUUID().toString();
                multiLevelDropDown.parentId = parentId;
                multiLevelDropDown.text = jsonObject.getString("Text");
                multiLevelDropDown.value = jsonObject.getString("Value");
                result.add(multiLevelDropDown);

                // "Children" is required on every node. If it is missing, this call's catch stops
                // the remaining siblings at this level, but nodes already added stay and the
                // caller's loop goes on.
                JSONArray innerChildren = jsonObject.getJSONArray("Children");
                if (innerChildren.length() > 0) {
                    parseChildren(result, innerChildren, multiLevelDropDown.id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
