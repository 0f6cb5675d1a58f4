/*
 * Splits each FAQ entry's HTML into a question and an answer once, when the adapter is built, into
 * two parallel lists where index i of both belongs to entry i. Group rows show the question as
 * plain semibold text; the single child row shows the answer with its formatting and clickable
 * links.
 */
package com.seldevel.android.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seldevel.android.R;
import com.seldevel.android.models.faqmodels.ItemM;

import java.util.ArrayList;

/**
 * The entries of one FAQ section. An entry's HTML text starts with its question (the first
 * paragraph, e.g. "<p><b>Was kostet der Versand?</b></p>") followed by the answer. Each entry is a
 * group showing the question, with one child showing the answer (links clickable).
 */
public class Adapter_ExpandableList_FAQ extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * splitEntry adds one element to each list per item, so both sizes match the item count.
     */
    private ArrayList<CharSequence> mQuestions = new ArrayList<>();
    private ArrayList<CharSequence> mAnswers = new ArrayList<>();

    public Adapter_ExpandableList_FAQ(Context context, ArrayList<ItemM> items) {
        mContext = context;
        for (ItemM item : items) {
            splitEntry(item.getText());
        }
    }

    /**
     * The first line of the rendered text is the question, the rest the answer.
     */
    private void splitEntry(String html) {
        Spanned text = Html.fromHtml(html != null ? html : "");
        String plain = text.toString();

        // plain has the same characters as text, so positions found in it also cut text; skipping
        // leading whitespace keeps a leading line break from ending an empty question.
        int start = 0;
        while (start < plain.length() && Character.isWhitespace(plain.charAt(start))) {
            start++;
        }
        // Example: for rendered text "  Q\nA ", start is 2 and lineEnd 3, so the question is "Q"
        // and trim turns the rest into "A". Without a line break, or for null text, the answer is
        // empty.
        int lineEnd = plain.indexOf('\n', start);
        if (lineEnd < 0) {
            mQuestions.add(trim(text, start, plain.length()));
            mAnswers.add("");
        } else {
            mQuestions.add(trim(text, start, lineEnd));
            mAnswers.add(trim(text, lineEnd, plain.length()));
        }
    }

    /**
     * Cuts the rendered Spanned, not the plain string, so bold text and links in the range keep
     * their spans.
     */
    private static CharSequence trim(Spanned text, int start, int end) {
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    @Override
    public int getGroupCount() {
        return mQuestions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An entry with an empty answer gets no child row.
        return mAnswers.get(groupPosition).length() > 0 ? 1 : 0;
    }

    @Override
    public CharSequence getGroup(int groupPosition) {
        return mQuestions.get(groupPosition);
    }

    @Override
    public CharSequence getChild(int groupPosition, int childPosition) {
        return mAnswers.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView text = (TextView) v.findViewById(android.R.id.text1);
        // toString drops the question's spans; the semibold typeface stands in for its bold.
        text.setText(getGroup(groupPosition).toString());
        text.setTypeface(TypefaceUtils.semibold(mContext));
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_simple_list, parent, false);
        }
        // The item layout's root is the TextView itself; the movement method makes the answer's
        // links respond to taps.
        TextView text = (TextView) v;
        text.setText(getChild(groupPosition, childPosition));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
