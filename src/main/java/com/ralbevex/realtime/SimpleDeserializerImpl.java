/*
 * Deserializes storables holding XStream XML into a ResourceData, and holds the context and
 * parameters set by its owner. execute reads one object from each storable in turn and returns the
 * last one read. copy makes a fresh instance that carries over only the context.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.Sun14ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

/**
 * Uses XStream to convert the data from Xml
 * 
 * 
 */
public class SimpleDeserializerImpl implements Deserializer {

    private Context context;

    private Map<Object, Object> params;

    public void setParams(Map<Object, Object> params) {
        this.params = params;
    }

    public Map<Object, Object> getParams() {
        return params;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A new XStream and DOM reader are built for each storable. With several storables, earlier
     * results are overwritten, and an empty list returns null. Read or cast failures and stream
     * errors are both wrapped in DataException.
     */
    public ResourceData execute(List<? extends Storable> sts) throws DataException {
        ResourceData ret = null;

        for (Storable st : sts) {
            XStream xstream = new XStream(new Sun14ReflectionProvider());
            HierarchicalStreamDriver driver = new DomDriver();
            HierarchicalStreamReader reader = driver.createReader(st.getInputStream());

            try {
                ObjectInputStream in = xstream.createObjectInputStream(reader);
                try {
                    ret = (ResourceData) in.readObject();
                } catch (Exception e) {
                    throw new DataException(e);
                } finally {
                    // Closing in the inner finally runs even when reading fails; a failing close
                    // surfaces through the outer IOException handler.
                    in.close();
                }

            } catch (IOException e) {
                throw new DataException(e);
            }
        }
        return ret;
    }

    /**
     * The new instance gets the same context but no params.
     */
    public Deserializer copy() {
        Deserializer des = new SimpleDeserializerImpl();
        des.setContext(context);
        return des;
    }
}
