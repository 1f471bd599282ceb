/*
 * Plain data holder for one notification to schedule; IsRepeatable and RepeatInterval choose a
 * one-shot or a repeating alarm.
 */
package com.cymeza.kyiv.localnotifications;

public class LocalNotification {

    public int      Id;
    public String   Tag;
    public String   Title;
    public String   Text;

    public boolean     AutoCancel       = true;
    public boolean     IsRepeatable     = false;
    public int         Priority;
    public long        RepeatInterval;
}
