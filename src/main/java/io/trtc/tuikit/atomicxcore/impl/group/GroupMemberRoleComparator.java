/*
 * Sorts GroupMemberFilterRole values in descending order of getValue(), so a role with value 3
 * comes before one with value 1.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Orders roles by value, highest first. */
public final class GroupMemberRoleComparator implements Comparator<GroupMemberFilterRole> {

    @Override
    public int compare(GroupMemberFilterRole a, GroupMemberFilterRole b) {
        // Swapping the arguments (b before a) reverses the natural ascending order.
        return ComparisonsKt.compareValues(b.getValue(), a.getValue());
    }

}
