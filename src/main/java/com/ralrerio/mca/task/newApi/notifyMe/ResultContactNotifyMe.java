package com.ralrerio.mca.task.newApi.notifyMe;

/**
 * One entry of a reply's "fails" list: a notify-me number the service could not add or delete.
 * The app reads no member of it.
 */
public class ResultContactNotifyMe {
}
