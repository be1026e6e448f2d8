package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.basic.seed.TextFormat;
import com.zalralix.xcelerate.util.XcelProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The dispatcher for Localization translation lookups.
 */
public class XlatDispatcher extends BaseDispatcher {

    /**
     * The hash key to specify the key for the lookup.
     */
    protected static final String KEY = "KEY";

    /**
     * The hash key to specify if the value must be encoded.
     */
    protected static final String ENCODE = "ENCODE";

    /**
     * The hash key to determine if the translation is evaluated against the
     * ICS context ("false" uses the tag arguments instead).
     */
    protected static final String EVALALL = "EVALALL";

    /**
     * The hash key to determine if special characters need to be escaped.
     */
    protected static final String ESCAPE = "ESCAPE";

    /**
     * The hash key to specify the locale of the lookup.
     */
    protected static final String LOCALE = "LOCALE";
    
    protected static final String VIEW_LOG = "com.ralbevex.ui.view";
    protected static final String ERROR_XLAT = "ERRORMSG_XLAT";
    private final static Log log = LogFactory.getLog(VIEW_LOG);
    /**
     * Default constructor.
     */
    public XlatDispatcher() {
        super();
    }

    /**
     * The main constructor.
     *
     * @param ics  The ICS object for the current transaction.
     * @param args The arguments to the current ftcs tag.
     */
    public XlatDispatcher(ICS ics, FTValList args) {
        super(ics, args);
    }

    /**
     * Is the tag handler for Lookup; stores the translation in the output variable.
     *
     * @param s The ICS object for the transaction.
     * @param f The arguments to the ftcs tag.
     *          <br>
     *          f Must contain: <br>
     *          "KEY" - the lookup key.  <br>
     *          Optionally "LOCALE", "ENCODE", "EVALALL" and "ESCAPE".
     * @return always null
     */
    public static String Lookup(ICS s, FTValList f) {
        XlatDispatcher dispatcher = new XlatDispatcher(s, f);
        try {
            // Errno is saved here and restored after the lookup, so steps that touch errno do not
            // change what the caller sees.
            int ir = s.GetErrno();
            ITranslator ctl = com.zalralix.basic.interfaces.TranslatorFactory.make(s);
            String locale = dispatcher.getOptionalString(LOCALE);
            // The locale falls back in order: the LOCALE argument, then the session variable
            // "locale", then en_US. An empty string counts as missing.
            if (locale == null || locale.length() == 0) {
                locale = s.GetSSVar("locale");
            }

            //backup support for the default locale if it comes in null or 0 length
            if (locale == null || locale.length() == 0) {
                locale = "en_US";
            }
            String encode = dispatcher.getOptionalString(ENCODE);
            String evaluate = dispatcher.getOptionalString(EVALALL);
            String escape = dispatcher.getOptionalString(ESCAPE);
            String rval;
            // Only the exact string "false" evaluates against the tag arguments f. An absent or
            // any other EVALALL value uses the ICS context.
            if (evaluate != null && evaluate.equals("false")) {
                rval = ctl.getTranslation(f, locale, dispatcher.getRequiredString(KEY), XcelProperties.getProperty(s, "xcelerate.defaultlang"));
            } else {
                rval = ctl.getTranslation(s, locale, dispatcher.getRequiredString(KEY), XcelProperties.getProperty(s, "xcelerate.defaultlang"));
            }
            // Escaping needs ESCAPE to be exactly "true". It runs before encoding, so the added
            // backslashes are encoded along with the text.
            if (escape != null && escape.equals("true")) {
                rval = EscapeforScript(rval);
            }
            // Encoding is on by default, and only ENCODE equal to "false" turns it off.
            if (encode == null || !encode.equals("false")) {
                rval = TextFormat.EncodeString(rval);
            }
            dispatcher.setVar(rval);
            
            // For keys that UIExceptionMsgUtil treats as error messages, the translated text is
            // also kept in ERROR_XLAT, replacing any earlier message. The debug line records a
            // replacement only when the text differs.
            if (UIExceptionMsgUtil.isException(dispatcher.getRequiredString(KEY))){
            	if (s.GetVar(ERROR_XLAT) != null && !s.GetVar(ERROR_XLAT).equals(rval)) 
            		log.debug("XlatDispatcher.Lookup Overwriting UIErrorMessage for " + s.GetVar(ERROR_XLAT) + " with "+dispatcher.getRequiredString(KEY)+":  " + rval);
                dispatcher.ics.SetVar(ERROR_XLAT, rval);
                log.debug("XlatDispatcher.Lookup Setting UIErrorMessage for "+dispatcher.getRequiredString(KEY)+":  "+ rval);
            }
            s.SetErrno(ir);
        } catch (Exception ex) {
            dispatcher.processException(ex, "Lookup");
        }
        return null;
    }

    /**
     * Is the tag handler for Stream; streams the translation to the output.
     *
     * @param s The ICS object for the transaction.
     * @param f The arguments to the ftcs tag.
     *          <br>
     *          f Must contain: <br>
     *          "KEY" - the lookup key.  <br>
     *          Optionally "LOCALE", "ENCODE", "EVALALL" and "ESCAPE".
     * @return always null
     */
    public static String Stream(ICS s, FTValList f) {
        XlatDispatcher dispatcher = new XlatDispatcher(s, f);
        try {
            int ir = s.GetErrno();
            ITranslator ctl = com.zalralix.basic.interfaces.TranslatorFactory.make(s);
            String locale = dispatcher.getOptionalString(LOCALE);
            if (locale == null || locale.length() == 0) {
                locale = s.GetSSVar("locale");
            }
            //backup support for the default locale if it comes in null or 0 length
            if (locale == null || locale.length() == 0) {
                locale = "en_US";
            }
            String encode = dispatcher.getOptionalString(ENCODE);
            String evaluate = dispatcher.getOptionalString(EVALALL);
            String escape = dispatcher.getOptionalString(ESCAPE);
            String rval;
            if (evaluate != null && evaluate.equals("false")) {
                rval = ctl.getTranslation(f, locale, dispatcher.getRequiredString(KEY), XcelProperties.getProperty(s, "xcelerate.defaultlang"));
            } else {
                rval = ctl.getTranslation(s, locale, dispatcher.getRequiredString(KEY), XcelProperties.getProperty(s, "xcelerate.defaultlang"));
            }
            if (escape != null && escape.equals("true")) {
                rval = EscapeforScript(rval);
            }
            if (encode == null || !encode.equals("false")) {
                rval = TextFormat.EncodeString(rval);
            }
            // Unlike Lookup, the text is streamed to the output and no variable is set. Errno is
            // restored right after, before ERROR_XLAT is updated.
            s.StreamEvalBytes(rval);
            s.SetErrno(ir);
            
            if (UIExceptionMsgUtil.isException(dispatcher.getRequiredString(KEY))){
            	if (s.GetVar(ERROR_XLAT) != null && !s.GetVar(ERROR_XLAT).equals(rval))
            		log.debug("XlatDispatcher.Stream Overwriting UIErrorMessage for " + s.GetVar(ERROR_XLAT) + " with "+dispatcher.getRequiredString(KEY)+":  " + rval);
                dispatcher.ics.SetVar(ERROR_XLAT, rval);
                log.debug("XlatDispatcher.Lookup Setting UIErrorMessage for "+dispatcher.getRequiredString(KEY)+":  "+ rval);
            }

        } catch (Exception ex) {
            dispatcher.processException(ex, "Stream");
        }
        return null;
    }

    /**
     * Prefixes single and double quotes with a backslash.
     */
    public static String EscapeforScript(String value) {
        // Each quote gains a backslash, so it's "x" becomes it\'s \"x\". Other characters,
        // backslashes included, pass through unchanged. value must not be null.
        StringBuffer sb = new StringBuffer();
        int length = value.length(), i = 0;
        while (i < length) {
            char c = value.charAt(i++);
            if (c == '\'' || c == '"') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
