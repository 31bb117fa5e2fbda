/*
 * Feeds a tree-style drop-down from the option values stored on one audit answer. Each update()
 * re-parses answer.answerValues and publishes the parsed list, plus a BushTree built from it, into
 * the DataBundle under "MULTI_LEVEL_DROP_DOWN". It then installs the tree in the base adapter.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.json.entities.MultiLevelDropDown;
import com.quaritra.compliance.androidv17.parsers.MultiLevelDropDownParser;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class MultiLevelDropDownAdapter extends BushTreeAdapter {

    private AuditAnswerWrapper answer;

    public MultiLevelDropDownAdapter(
            final Context context,
            final DataBundle dataBundle,
            final AuditAnswerWrapper answer) {
        super(context, dataBundle);
        // Kept so that update() can re-parse its values; update() dereferences it, so it must be
        // non-null by then.
        this.answer = answer;
    }

    @Override
    public void update() {
        final List<MultiLevelDropDown> items = MultiLevelDropDownParser.parse(answer.answerValues);

        dataBundle.putList("MULTI_LEVEL_DROP_DOWN", items);

        final BushTree bushTree = new BushTree(items);

        dataBundle.putBushTree("MULTI_LEVEL_DROP_DOWN", bushTree);

        setBushTree(bushTree);
    }
}
