// Stand-in for the maker's framework jsp BaseArgs: base of the tags that pass their extra attributes on as arguments (to a page, element or URL); the attributes are the dynamic ones Base keeps.
package com.zalralix.framework.jsp;

public class BaseArgs extends Base
{
	private static final long serialVersionUID = 1L;

	public BaseArgs()
	{
		super();
	}
}
