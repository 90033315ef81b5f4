/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.dialog;

public interface DialogResponseView {
    String getText(String key);
}
