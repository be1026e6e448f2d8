/*
 * Registers an item of a given type and external id under a display name through ProxyUtils, and
 * writes the numeric id it returns into the ICS variable named by varname. A blank name is only
 * logged: nothing is registered, no error code is set and varname is left untouched.
 */
package com.zalralix.xcelerate.jsp.proxy;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.util.ProxyUtils;

import org.apache.commons.lang.StringUtils;

public class Register extends Base {
	private static final long serialVersionUID = 5721514270692204874L;
	private String externalid;
    private String type;
    private String varname;
    private String name;

    @Override
    protected int	doEndTag(ICS ics, boolean debug) throws Exception {
        if (StringUtils.isNotBlank(name)) {
            // truncate the name to the configured size of the asset name field, if one is set
            String sizeProperty = ics.GetProperty("xcelerate.asset.sizeofnamefield", "futuretense_xcel.ini", true);
            // Zero means no limit, and it stays zero when the property is absent or is not a
            // number.
            int maxSize = 0;

            if (sizeProperty != null) {
                try {
                    maxSize = Integer.parseInt(sizeProperty);
                } catch (NumberFormatException e) {
                    _log.error("proxy:register: unable to parse property xcelerate.asset.sizeofnamefield");
                }
            }

            // A limit of 64 cuts an 80-character name to its first 64 characters, and the
            // shortened name replaces the field's value.
            if (maxSize != 0 && name.length() > maxSize) {
                name = name.substring(0, maxSize);
            }

            AssetId id = ProxyUtils.register(ics, type, externalid, name);
            ics.SetVar(varname, String.valueOf(id.getId()));
        } else {
            _log.error("proxy:register: invalid name given for type: '" + type + "' and id: '" + this.id + "'");
        }

        return super.doEndTag(ics,debug);
    }

    public void setExternalid(String externalid) {
        this.externalid = externalid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVarname(String varname) {
        this.varname = varname;
    }

    public void setName(String name) {
        this.name = name;
    }
}
