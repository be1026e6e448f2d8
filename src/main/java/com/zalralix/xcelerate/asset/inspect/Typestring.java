package com.zalralix.xcelerate.asset.inspect;

import java.util.List;

/**
 * <b>Typestring grammar:</b><br/>
 * typestring
 * : humanform modifier typestring1
 * ;
 * <p/>
 */
public final class Typestring {

	private final HumanForm humanForm;
	private final Modifier2 modifier;
	private final Typestring1 detail;

	/**
	 * @param humanForm may not be null
	 * @param modifier  may not be null
	 * @param detail    may not be null
	 */
	public Typestring(HumanForm humanForm, Modifier2 modifier, Typestring1 detail) {
		// Nulls fail here with IllegalArgumentException, which parse(String, String) wraps
		// together with the parse state.
		Util.assertNotNull(humanForm);
		this.humanForm = humanForm;
		Util.assertNotNull(modifier);
		this.modifier = modifier;
		Util.assertNotNull(detail);
		this.detail = detail;
	}

	/**
	 * @return the human form
	 */
	public HumanForm getHumanForm() {
		return humanForm;
	}

	/**
	 * @return the modifier
	 */
	public Modifier2 getModifier2() {
		return modifier;
	}

	/**
	 * @return the type
	 */
	public Typestring1 getTypestring1() {
		return detail;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(humanForm.toString());
		// A human form that renders empty adds no separator, so the output never starts with a
		// space.
		if (sb.length() > 0)
			sb.append(" ");
		sb.append(modifier).append(" ").append(detail);
		return sb.toString();
	}

	/**
	 * Parse an inspect string from inspect data.
	 *
	 * @param fieldName    the field name.
	 * @param inspectString the inspect data to parse.
	 * @return the result of the parsing.
	 */
	public static Typestring parse(String fieldName, String inspectString) {
		ParseState parseState = new ParseState(inspectString);
		parseState.setFieldName(fieldName);
		Typestring result;
		// InvalidInspectStringException must be caught before RuntimeException so an existing
		// parse error passes through without being wrapped again.
		try {
			result = parse(parseState);
		} catch (InvalidInspectStringException iise) {
			// might get thrown by nested parse(ParseState) calls, just rethrow it.
			throw iise;
		} catch (IllegalArgumentException iae) {
			// might get thrown by calls to assertXXX, just wrap it in one of our exceptions.
			throw new InvalidInspectStringException(parseState, "Unexpected Illegal Argument Exception parsing inspect string.", iae);
		} catch (RuntimeException re) {
			// some other unexpected problem in this grammar.
			throw new InvalidInspectStringException(parseState, "Unexpected RuntimeException parsing inspect string.", re);
		}
		// check for warnings.
		final List<String> warnings = parseState.getWarnings();
		// Warnings are logged only when a non-null list is returned; parsing still succeeds and
		// returns the result either way.
		if (warnings != null) {
			StringBuilder sb = new StringBuilder("Successfully parsed inspect string for attribute '");
			sb.append(fieldName).append("' but some warnings were issued:\n");
			for (String warning : warnings) {
				sb.append("\t- ").append(warning).append("\n");
			}
			sb.append("\tInspect String:").append(inspectString);
			Util.getLog().warn(sb);
		}
		return result;
	}

	/**
	 * The parts are read from one shared ParseState in grammar order (humanform, modifier,
	 * typestring1), so reordering these calls changes what each part consumes.
	 */
	static Typestring parse(ParseState p) {
		HumanForm humanForm = HumanForm.parse(p);
		Modifier2 modifier = Modifier2.parse(p);
		Typestring1 detail = Typestring1.parse(p);
		return new Typestring(humanForm, modifier, detail);
	}

}
