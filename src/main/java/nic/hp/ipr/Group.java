/*
 * Holds one named group of entries as three parallel lists, where one index across them describes
 * one entry.
 */
package nic.hp.ipr;

import java.util.ArrayList;
import java.util.List;

public class Group {

    public String name;
    public final List<String> notification = new ArrayList<>();
    public final List<String> subject = new ArrayList<>();
    public final List<String> id = new ArrayList<>();

    Group(String name) {
        this.name = name;
    }

}
