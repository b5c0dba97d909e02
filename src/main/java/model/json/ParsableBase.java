/*
 * Base entity that binds a new QBJsonParser to itself on construction; setJsonParser can replace
 * that parser afterward.
 */
package model.json;

import com.quickblox.core.parser.QBJsonParser;

import entity.BaseEntity;

public abstract class ParsableBase extends BaseEntity  {

    public ParsableBase() {
        this.jsonParser = new QBJsonParser<>(this);
    }

    public void setJsonParser(QBJsonParser jsonParser) {
        this.jsonParser = jsonParser;
    }
}
