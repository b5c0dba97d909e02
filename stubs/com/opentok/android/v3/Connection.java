/*
 * Stand-in for OpenTok's native engine (com.opentok.android.v3, not served): a session's connection, with the data its
 * token carries.
 */
package com.opentok.android.v3;

import java.util.Date;
import java.util.UUID;

public class Connection {
    /**
     * Generated locally; OpenTok's server assigns connection ids and creation times.
     */
    private final String id = UUID.randomUUID().toString();
    private final Date created = new Date();
    private final String data;

    Connection(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public Date getCreationTime() {
        return created;
    }
}
