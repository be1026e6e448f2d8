/*
 * Serializes items by skipping the parent's type dispatch, delegates and callbacks, writing the
 * whole ResourceData as one UTF-8 XML Storable through the inherited serialize.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;

import java.util.List;
import java.util.Map;

public class DefaultTableSerializerImpl extends DefaultSerializerImpl {

    @Override
    public List<Storable> execute(final ResourceData res) throws DataException {

        return _serialize(res);
    }

    /**
     * Only retypes res for the generic signature.
     */
    @SuppressWarnings("unchecked")
    private List<Storable> _serialize(
            final ResourceData<Map<String, Object>, IList> res)
            throws DataException {
        return this.serialize(res);
    }
}
