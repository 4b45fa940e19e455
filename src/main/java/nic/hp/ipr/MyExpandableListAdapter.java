/*
 * Feeds an expandable list from a SparseArray of Group objects looked up by group position, so the
 * array's keys must run from 0 to size minus one. Each group row shows the group name in a
 * CheckedTextView that is checked while the group is expanded. Each child row shows the entry's
 * subject as HTML, with a placeholder for an empty subject that depends on the language. Tapping a
 * child row opens DetailActivity with the entry's record id under the "subject" extra, the key
 * DetailActivity reads.
 */
package nic.hp.ipr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private final SparseArray<Group> groups;
    private LayoutInflater inflater;
    /**
     * A value of 1 selects the English placeholder text, and any other value selects the Hindi
     * one.
     */
    private int language;

    MyExpandableListAdapter(Activity act, SparseArray<Group> groups, int language) {
        this.groups = groups;
        inflater = act.getLayoutInflater();
        this.language = language;

    }

    /**
     * This reads Group.id at the child index. The child count comes from notification, so a
     * group's id, subject and notification lists must all have the same length.
     */
    private Object getChildRecordID(int groupPosition, int childPosition) {
        return groups.get(groupPosition).id.get(childPosition);
    }

    private Object getChildSubject(int groupPosition, int childPosition) {
        return groups.get(groupPosition).subject.get(childPosition);
    }

    /**
     * Returns the notification entry, although the child row displays subject instead.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).notification.get(childPosition);
    }

    /**
     * Every id is 0 and hasStableIds returns false, so the list does not rely on these ids.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @SuppressLint("InflateParams")
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String subject = (String) getChildSubject(groupPosition, childPosition);
        final String recordId = (String) getChildRecordID(groupPosition, childPosition);


        // A recycled row keeps its view but gets new text and a new listener below, so it opens
        // the record it now shows.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.listrow_details, null);

        }

        // The placeholder is used only for a subject that is empty before trimming
        if (subject.length() == 0) {
            if (language == 1) {
                subject = "View Press Release";
            } else {
                subject = "प्रेस विज्ञप्ति देखें";
            }
        }
        // Trimming happens after the emptiness check, so a subject of only spaces is shown as
        // empty text.
        subject = subject.trim();
        TextView children = convertView.findViewById(R.id.notification);
        children.setText(Html.fromHtml(subject));

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DetailActivity.class);
                intent.putExtra("subject", recordId);
                v.getContext().startActivity(intent);

            }
        });
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).notification.size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.listrow_group, null);
        }
        // The cast requires the root view of listrow_group to be a CheckedTextView.
        Group group = (Group) getGroup(groupPosition);
        ((CheckedTextView) convertView).setText(group.name);
        ((CheckedTextView) convertView).setChecked(isExpanded);
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children report as not selectable, and taps on them are handled by the listener that
     * getChildView sets on each row.
     */
    public boolean isChildSelectable(int arg0, int arg1) {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

}
