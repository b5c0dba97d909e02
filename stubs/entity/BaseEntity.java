// Stand-in for QuickBlox core's entity base (not served): holds the entity's JSON parser.
package entity;

import com.quickblox.core.parser.QBJsonParser;

public abstract class BaseEntity {
    protected QBJsonParser jsonParser;
}
