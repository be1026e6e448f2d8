// Stand-in for the maker's REST library serializer of site catalog entries: writes the entry as XStream XML, as
// RoleSerializer does a role.
package com.ralbevex.rest.util;

public class SiteCatalogSerializer extends RoleSerializer {
}
