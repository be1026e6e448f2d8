/*
 * Passes any resource unchanged to the inherited serialize method of DefaultSerializerImpl; the
 * class is final, so this cannot be overridden.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;

import java.util.List;

public final class DefaultManifestSerializerImpl extends DefaultSerializerImpl {

    public DefaultManifestSerializerImpl() {
        super();
    }

    public List<Storable> execute(ResourceData res) throws DataException {
        return serialize(res);

    }

}
