package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.uri.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Expands embedded links, written as <a href="...?_CSEMBEDTYPE_=internal|external&...">, and
 * embedded pages, written as <span id="_CSEMBEDTYPE_=inclusion&...">, found in a string or a blob.
 * The expansion goes through called elements. The class also lists the referenced assets as
 * dependencies and rewrites the references for replication. Processing changes instance fields
 * (markupStr, isLinkText and the include tag pair), so an instance carries state from one tag to
 * the next.
 */
public class EmbeddedLink {
    /**
     * States of the attribute parser in parseAttributes.
     */
    private static final int BEFORENAME = 1;
    private static final int BEFOREEQUALSIGN = 2;
    private static final int BEFOREVALUE = 3;

    private static final String _CSEMBEDTYPE_ = "_CSEMBEDTYPE_";
    private static final String INTERNAL = "internal"; // link type for internal link
    private static final String EXTERNAL = "external"; // link type for external link
    private static final String INCLUSION = "inclusion"; // link type for inclusion

    private static final String _WRAPPER_ = "_WRAPPER_";
    private static final String _PAGENAME_ = "_PAGENAME_";
    private static final String _CID_ = "_cid_";
    private static final String _C_ = "_c_";
    private static final String _P_ = "_p_";
    private static final String _ARGS_ = "_ARGS_";
    private static final String _DEPS_ = "_deps_";
    private static final String _FRAG_ = "_frag_";
    private static final String _PACKEDARGS_ = "_PACKEDARGS_";
    private static final String _ADDITIONALPARAMS_ = "_ADDITIONALPARAMS_";
    private static final String _ESCQUOTS_ = "_ESCQUOTS_";
    private static final String _CSEMBEDBEGIN_ = "_CSEMBEDBEGIN_:";
    private static final String _CSEMBEDEND_ = "_CSEMBEDEND_:";

    private static final String HREF = "HREF";
    private static final String ID = "ID";
    private static final String OPENINGTAG_A = "<A";
    private static final String CLOSINGTAG_A = "</A>";
    private static final String OPENINGTAG_SPAN = "<SPAN";
    private static final String CLOSINGTAG_SPAN = "</SPAN>";
    private static final String HREF_LOWER = "href";
    private static final String ID_LOWER = "id";
    private static final String OPENINGTAG_A_LOWER = "<a";
    private static final String CLOSINGTAG_A_LOWER = "</a>";
    private static final String OPENINGTAG_SPAN_LOWER = "<span";
    private static final String CLOSINGTAG_SPAN_LOWER = "</span>";
    private static final String OPENINGTAG_DIV_LOWER = "<div";
    private static final String CLOSINGTAG_DIV_LOWER = "</div>";
    /**
     * Not final: the include tag pair starts as div and is set to span for good by
     * showIncludeAsInline. genEmbeddedPageTag also switches it to span for a single include.
     */
    private String OPENINGTAG_FWINCLUDE_LOWER = OPENINGTAG_DIV_LOWER;
    private String CLOSINGTAG_FWINCLUDE_LOWER = CLOSINGTAG_DIV_LOWER;
    private static final String FWINCLUDE_ID_ATTRIBUTE = "_fwid";
    private static final String OPENINGTAG_FWLINK_LOWER = "<a ";
    private static final String CLOSINGTAG_FWLINK_LOWER = "</a>";
    private static final String FWLINK_ID_ATTRIBUTE = "_fwhref";

    private static final String REFERURL = "_referURL_";
    private static final String CONTENTEDITABLE = "CONTENTEDITABLE";

    private static final String _NOVALUE_ = "_NOVALUE_";

    /**
     * parseAttributes' tokenizer returns these as tokens, so quotes, '=' and '>' each arrive as
     * separate tokens.
     */
    private static final String DELIM = " \t\r\n\f=\"'>";   // delimiters for attributes within embedded link or page
    private ICS ics = null;
    private String inputStr;   // input string
    private FTVAL inputBlob;   // input blob
    private String markupStr;   // markup string containing embedded link type and contextual parameters
    private boolean keepMarkup; // true if keep markup, false to eliminate markup;
    private boolean escQuots;   // true if quotes in tags are converted to single quotes
    private boolean isClientFckEditor = false; // true if called from fckeditor
    private boolean isLinkText = false; // true if positioned inside anchor text


    /**
     * Constructor used when run from an editor or at runtime. keepMarkup and escQuots are false.
     *
     * @param ics      the ics object
     * @param inputStr the input string containing embedded link/page tags
     */
    public EmbeddedLink(ICS ics, String inputStr) {
        this(ics, inputStr, false, false);
    }

    /**
     * Constructor used when run from an editor or at runtime with added isClientFckEditor flag
     *
     * @param ics                the ics object
     * @param inputStr           the input string containing embedded link/page tags
     * @param keepMarkup         if true, keep embedded link/page tags
     * @param escQuots           if true, escape quotes in embedded link tags
     * @param isClientFckEditor  if true, called from FckEditor, embedded page tags are streamed with fckeditor classes and attributes
     */
    public EmbeddedLink(ICS ics, String inputStr, boolean keepMarkup, boolean escQuots,
                        boolean isClientFckEditor) {
        // Any property value other than "true" (ignoring case) turns showIncludeAsInline off.
        this(ics, inputStr, keepMarkup, escQuots, isClientFckEditor,
                Boolean.valueOf(ics.GetProperty("fckeditor.showIncludedElementInSpan", "futuretense_xcel.ini", true)).booleanValue());
    }

    /**
     * Constructor used when run from an editor or at runtime with added isClientFckEditor and showIncludeAsInline flags
     *
     * @param ics                the ics object
     * @param inputStr           the input string containing embedded link/page tags
     * @param keepMarkup         if true, keep embedded link/page tags
     * @param escQuots           if true, escape quotes in embedded link tags
     * @param isClientFckEditor  if true, called from FckEditor, embedded page tags are streamed with fckeditor classes and attributes
     * @param showIncludeAsInline if true, embedded page tags are streamed as HTML inline elements attributes
     */
    private EmbeddedLink(ICS ics, String inputStr, boolean keepMarkup, boolean escQuots,
                         boolean isClientFckEditor, boolean showIncludeAsInline) {
         this(ics, inputStr, keepMarkup, escQuots);
         this.isClientFckEditor = isClientFckEditor;
         if (showIncludeAsInline) {
           // With showIncludeAsInline, every include in this instance is written as a span.
           OPENINGTAG_FWINCLUDE_LOWER = OPENINGTAG_SPAN_LOWER;
           CLOSINGTAG_FWINCLUDE_LOWER = CLOSINGTAG_SPAN_LOWER;
         }
    }

    /**
     * Constructor used during publishing or rendering. escQuots is false.
     *
     * @param ics        the ics object
     * @param inputStr   the input string containing embedded link/page tags
     * @param keepMarkup if true, keep embedded link/page tags
     */
    public EmbeddedLink(ICS ics, String inputStr, boolean keepMarkup) {
        this(ics, inputStr, keepMarkup, false);
    }

    /**
     * Constructor used during publishing or rendering.
     *
     * @param ics        the ics object
     * @param inputStr   the input string containing embedded link/page tags
     * @param keepMarkup if true, keep embedded link/page tags
     * @param escQuots   if true, escape quotes in embedded link tags
     */
    public EmbeddedLink(ICS ics, String inputStr, boolean keepMarkup, boolean escQuots) {
        this.ics = ics;
        // truncate the input at the first NUL character
        int len = inputStr.length();
        // Only string input is cut at its first NUL, so "ab\0cd" becomes "ab". Blob input is not
        // checked.
        for (int i = 0; i < len; i++) {
            if (inputStr.charAt(i) == (char) 0) {
                inputStr = inputStr.substring(0, i);
                break;
            }
        }
        this.inputStr = inputStr;
        this.markupStr = "";
        this.keepMarkup = keepMarkup;
        this.escQuots = escQuots;
    }

    /**
     * Constructor used only during rendering.  keepMarkup and escQuots are false.
     *
     * @param ics       the ics object
     * @param inputBlob the blob containing embedded link/page tags
     */
    public EmbeddedLink(ICS ics, FTVAL inputBlob) {
        this(ics, inputBlob, false, false);
    }

    /**
     * Constructor used only during rendering.
     *
     * @param ics        the ics object
     * @param inputBlob  the blob containing embedded link/page tags
     * @param keepMarkup if true, keep embedded link/page tags
     * @param escQuots   if true, escape quotes in embedded link tags
     */
    public EmbeddedLink(ICS ics, FTVAL inputBlob, boolean keepMarkup, boolean escQuots) {
        this.ics = ics;
        this.markupStr = "";
        this.keepMarkup = keepMarkup;
        this.escQuots = escQuots;
        this.inputStr = null;
        this.inputBlob = inputBlob;
    }

    /**
     * Process the embedded link/page tags in the blob and stream.  Used only at
     * runtime outside editing.  Errors are logged to the futuretense log file.
     */
    public void Stream() {
        // Exceptions from the blob are printed, not thrown. With neither a blob nor a string,
        // nothing is written.
        if (inputBlob != null) {
            InputStream is = null;
            try {
                is = inputBlob.getStream();
                Stream(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
		else if (inputStr != null)
		  Stream(inputStr);
    }

    /**
     * Return expanded output of the input.
     *
     * @return output string containing embedded links and pages
     */
    public String evaluate() {
        String ret = null;
        // Returns null when there is no input or the blob cannot be read.
        if (inputBlob != null) {
            InputStream is = null;
            try {
                is = inputBlob.getStream();
                ret = evaluate(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
		else if (inputStr != null)
		  ret = evaluate(inputStr);
		return ret;
    }

    /**
     * One interface with two sinks: EvaluateOutputCallback gathers text into a string, and
     * StreamOutputCallback writes each piece at once.
     */
    private interface EmbeddedOutputCallback {
        void addString(String str);

        void addPage(FTValList values);

        String getResult();
    }

    /**
     * An inner class, so it reads isClientFckEditor and ics from the enclosing instance.
     */
    private class EvaluateOutputCallback implements EmbeddedOutputCallback {
      private StringBuilder holder = new StringBuilder();
      public EvaluateOutputCallback() {}
      public void addString(String msg) {
        this.holder.append(msg);
      }
      public void addPage(FTValList values) {
          // In the editor, the page is read into a string and trimmed before it is appended.
          // Otherwise it is appended exactly as read.
          if(isClientFckEditor){
            //set rendermode=preview and deviceid which is used to apply the view on the embedded page when
            //called from FckEditor
            values.setValString("rendermode", "preview");
            // deviceid is passed on only when the request has one.
            if(ics.GetVar("deviceid") != null){
              values.setValString("deviceid", ics.GetVar("deviceid"));
            }
            String pageData = ics.ReadPage("OpenMarket/Xcelerate/Actions/Publish/GetEmbeddedPage", values);

            //create a Str without white spaces, comments and body attribute for which being used for Fckeditor
            String pageBodyData =
               pageData.replaceAll("[\\r\\n\\t]", "")
                       .replaceAll("<!(?:--[\\s\\S]*?--\\s*)?>\\s*","")
                       .replaceAll("(?i)<head[^>]*>.*?</head[^>]*>", "")
                       .replaceAll("(?i)</?(body|html)[^>]*?>", "")
                       .replaceAll("(?i)<script[^>]*>.*?</script[^>]*>", "");

            this.holder.append(pageBodyData);
          } else {
            this.holder.append(ics.ReadPage("OpenMarket/Xcelerate/Actions/Publish/GetEmbeddedPage", values));
          }
      }
      public String getResult() {
        return this.holder.toString();
      }

    }

    /**
     * Helper method to process the embedded link/page tags and
     * stream the output.
     */
    private class StreamOutputCallback implements EmbeddedOutputCallback {
      /**
       * Writes each piece at once through ics, so getResult() has nothing to return.
       */
      private ICS ics;
      public StreamOutputCallback(ICS ics) {
        this.ics = ics;
      }
      public void addString(String msg) {
        ics.StreamEvalBytes(msg);
      }
      public void addPage(FTValList values) {
        ics.CallElement("OpenMarket/Xcelerate/Actions/Publish/GetEmbeddedPage", values);
      }
      public String getResult() { return null; }
    }

    /**
     * Reads one byte at a time and turns each byte into one char, with no charset decoding. Plain
     * text gathers in sb and is flushed before every tag, so the output keeps the order of the
     * input.
     */
    private void _process(InputStream is, EmbeddedOutputCallback outputCallback) throws IOException {
      try {
        StringBuffer sb = new StringBuffer();
        int i;
        while (true) {
          i = is.read();
          if (i == -1) {
            outputCallback.addString(sb.toString());
            return;
          }
          if ((char) i == '<') {
            outputCallback.addString(sb.toString());
            sb = new StringBuffer();
            // getTag leaves the stream just after the '>'. The link or span text that follows is
            // then read with getLinkText.
            String markupTag = getTag(is);
            String markupTagUpper = toUpperCase(markupTag);
            if (markupTagUpper.indexOf(_CSEMBEDTYPE_) != -1) // embedded link/page tag
            {
              // check if embedded link
              if (markupTagUpper.startsWith(OPENINGTAG_A)) {
                // get link text
                String linktext = getLinkText(is, CLOSINGTAG_A);
                if (linktext.indexOf(_CSEMBEDTYPE_) == -1) // no embedded link/page tag in linktext
                  {
                    String newTag = null;
                    // generate embedded link tag
                    newTag = genEmbeddedLinkTag(markupTag, linktext);
                    if (newTag != null)
                      outputCallback.addString(newTag);
                    else // error condition
                    {
                      // add back the original embedded link tag without processing
                      if (!markupTag.startsWith(OPENINGTAG_A_LOWER))
                        markupTag = OPENINGTAG_A_LOWER + markupTag.substring(OPENINGTAG_A_LOWER.length());
                      outputCallback.addString(markupTag + linktext +
                          CLOSINGTAG_A_LOWER);
                    }
                  }
                  else  // embedded link/page tag found in linktext; evaluate each embedded link/page tag
                  {
                    if (!genNestedEmbeddedLinkTag(markupTag, linktext, outputCallback)) // error condition
                    {
                      // add back the original embedded link tag without processing
                      if (!markupTag.startsWith(OPENINGTAG_A_LOWER))
                        markupTag = OPENINGTAG_A_LOWER + markupTag.substring(OPENINGTAG_A_LOWER.length());
                      outputCallback.addString(markupTag + linktext +
                          CLOSINGTAG_A_LOWER);
                    }
                  }
              }
              else if (markupTagUpper.startsWith(OPENINGTAG_SPAN)) {
                // get spantext and discard it
                getLinkText(is, CLOSINGTAG_SPAN);
                // generate embedded page tag
                if (!genEmbeddedPageTag(markupTag, outputCallback) &&
                    keepMarkup) // error condition
                {
                  // add back the original embedded page tag without processing
                  if (!markupTag.startsWith(OPENINGTAG_SPAN_LOWER))
                  markupTag = OPENINGTAG_SPAN_LOWER + markupTag.substring(OPENINGTAG_SPAN_LOWER.length());
                  outputCallback.addString(markupTag + CLOSINGTAG_SPAN_LOWER);
                }
              }
              else  // error condition
              {
                logErrorMsg(markupTag);
                outputCallback.addString(markupTag);
              }
              continue;
            }
            else  // not embedded link/page tag
            {
              // write out markup tag
              outputCallback.addString(markupTag);
              continue;
            }
          }
          else  // not tag
          {
            sb.append((char) i);
          }
        }     // end of 'while' loop
      } catch (Exception e) {
        // Any exception ends processing. What was already handed to the callback stays; the rest
        // of the stream is not written.
        e.printStackTrace();
        return;
      }
    }

    /**
     * Given the input blob, process the embedded link/page tags in the blob and return
     * expanded output.  Used only at runtime outside editing.  Errors are logged to the futuretense log file.
     *
     * @param is the input blob containing embedded link/page tags
     * @return the output string containing embedded links and pages
     * @throws IOException if a problem occurs reading the provided stream
     */
	public String evaluate(InputStream is) throws IOException {
      EmbeddedOutputCallback outputCallback = new EvaluateOutputCallback();
      _process(is, outputCallback);
      return outputCallback.getResult();
    }

    /**
     * Given the input blob, process the embedded link/page tags in the blob and stream.  Used only at
     * runtime outside editing.  Errors are logged to the futuretense log file.
     *
     * @param is the input blob containing embedded link/page tags
     * @throws IOException if a problem occurs reading the provided stream
     */
    public void Stream(InputStream is) throws IOException {
      EmbeddedOutputCallback outputCallback = new StreamOutputCallback(ics);
      _process(is, outputCallback);
    }

    /**
     * Fetch the tag and return it as a string.  The input stream read pointer is advanced to the next
     * character after the tag is read.  The tag must be a proper HTML tag that ends with '>'.
     */
    private static String getTag(InputStream is)
            throws IOException {
        // The caller has already read the '<', so the buffer starts with it. Reading stops after
        // the first '>', or at end of input, in which case the tag is returned without a '>'.
        StringBuffer tag = new StringBuffer("<");
        int i;
        while (true) {
            if ((i = is.read()) == -1)
                break;
            tag.append((char) i);
            if ((char) i == '>')
                break;
        }
        return tag.toString();
    }

    /**
     * Fetch the tag and return it as a string.  The input stream read pointer is advanced to the next
     * character after the closing tag is read.  The closing tag must be an exact match with the
     * specified closingTag argument.
     */
    private static String getLinkText(InputStream is, String closingTag)
            throws IOException {
        // Collects characters up to a tag that equals closingTag once upper-cased, so closingTag
        // must be given in upper case. That closing tag is consumed but not returned. Any other
        // tag, including a nested opening tag, stays in the text, and the first matching closing
        // tag ends it. At end of input, the text read so far is returned, without any tag still
        // open at that point.
        boolean inTag = false;  // flag is true if character being processed is part of a tag
        StringBuffer linktext = new StringBuffer();
        StringBuffer endTag = new StringBuffer();
        int i;
        while (true) {
            if ((i = is.read()) == -1)
                break;
            if ((char) i == '<') {
                inTag = true;
                // start new endtag
                if (endTag.length() > 0) {
                    linktext.append(endTag);
                    endTag = new StringBuffer();
                }
            }
            if (!inTag) {
                linktext.append((char) i);
            } else   // inside tag; add one character at a time to endTag;
                // see if truly an end link tag
            {
                endTag.append((char) i);
                if ((char) i == '>') {
                    inTag = false;
                    // check if endTag is truly </A> or a nested link tag
                    if (toUpperCase(endTag.toString()).equals(closingTag)) {
                        break;
                    } else // append stuff read to linktext
                    {
                        linktext.append(endTag);
                        // start new endtag
                        endTag = new StringBuffer();
                    }
                }
            }
        }
        return linktext.toString();
    }

    /**
     * Given the input string, process the embedded link/page tags in the string and pass the
     * expanded output to the output callback.  Errors are logged to the futuretense log file.
     *
     * @param input the input string containing embedded link/page tags
     * @param outputCallback the output handler callback
     */
    private void _process(String input, EmbeddedOutputCallback outputCallback) {
      String todo, todoUpper;
      int i, index, tagStartIndex, tagMidIndex, tagEndIndex, tagNextIndex;
      index = 0;
      todo = input;
      todoUpper = toUpperCase(todo);
      while ((i = todo.indexOf(_CSEMBEDTYPE_)) != -1) // search for _CSEMBEDTYPE_
      {
        // search backwards for the '<'
        tagStartIndex = todo.substring(0, i).lastIndexOf("<");
        tagMidIndex = todo.indexOf(">", i); // search forward for the '>'
        if ((tagStartIndex == -1) || (tagMidIndex == -1)) {
          logErrorMsg(todo);
          break;
        }
        // write out leading stuff
        outputCallback.addString(todo.substring(0, tagStartIndex));
        String markupTag = todo.substring(tagStartIndex, tagMidIndex + 1);
        String markupTagUpper = toUpperCase(markupTag);
        // check if embedded link
        if (markupTagUpper.startsWith(OPENINGTAG_A)) {
          boolean bErr = false;
          tagEndIndex = todoUpper.indexOf(CLOSINGTAG_A, tagMidIndex + 1);
          // Empty link text, where </A> directly follows the opening tag, is treated as malformed.
          // Processing stops and the rest of the input is written as it stands.
          if ((tagEndIndex == -1) || (tagEndIndex == tagMidIndex + 1)) {
            logErrorMsg(todo);
            break;
          }
          // get linktext
          String linktext = todo.substring(tagMidIndex + 1, tagEndIndex);
          tagNextIndex = tagEndIndex + CLOSINGTAG_A.length();
          if (linktext.indexOf(_CSEMBEDTYPE_) == -1) // linktext does not have an embedded link tag
            {
              String newTag = null;
              // generate embedded link tag
              newTag = genEmbeddedLinkTag(markupTag, linktext);
              if (newTag != null)
                outputCallback.addString(newTag);
              else
                bErr = true;
            }
            else // linktext contains embedded link/page tag
            {
              if (!genNestedEmbeddedLinkTag(markupTag, linktext, outputCallback))
                bErr = true;
            }
          if (bErr) // error condition
          {
            // add back the original embedded link tag without processing
            if (!markupTag.startsWith(OPENINGTAG_A_LOWER))
              markupTag = OPENINGTAG_A_LOWER + markupTag.substring(OPENINGTAG_A_LOWER.length());
            outputCallback.addString(markupTag + linktext + CLOSINGTAG_A_LOWER);
          }
        }
        else if (markupTagUpper.startsWith(OPENINGTAG_SPAN)) {
          tagEndIndex = todoUpper.indexOf(CLOSINGTAG_SPAN, tagMidIndex + 1);
          if (tagEndIndex == -1) {
            logErrorMsg(todo);
            break;
          }
          // search for begin tag
          int beginIndex = todoUpper.indexOf(_CSEMBEDBEGIN_, tagMidIndex + 1);
          // With keepMarkup, genEmbeddedPageTag writes the expanded page inside the span, between
          // "<!-- _CSEMBEDBEGIN_:id -->" and "<!-- _CSEMBEDEND_:id -->". When such a pair is
          // found, the span is taken to end at the first </SPAN> after the matching end comment.
          // The old page output, which may contain its own </span> tags, is then skipped whole and
          // regenerated rather than kept twice.
          if (beginIndex != -1 && beginIndex < tagEndIndex) {
            // The id is the first whitespace-delimited token after the marker, matching the " -->"
            // that follows it in the written comment. For example, "_CSEMBEDBEGIN_:12345 -->"
            // gives "12345".
            String id = getToken(todoUpper.substring(beginIndex + _CSEMBEDBEGIN_.length()));
            int endIndex = todoUpper.indexOf(_CSEMBEDEND_ + id, beginIndex);
            if (endIndex != -1) {
              tagEndIndex = todoUpper.indexOf(CLOSINGTAG_SPAN, endIndex);
              if (tagEndIndex == -1) {
                logErrorMsg(todo);
                break;
              }
            }
          }
          // Everything between the opening span and its closing tag is dropped; only the output of
          // genEmbeddedPageTag takes its place.
          tagNextIndex = tagEndIndex + CLOSINGTAG_SPAN.length();
          // generate embedded page tag
          if (!genEmbeddedPageTag(markupTag, outputCallback) &&
              keepMarkup) // error condition
          {
            // add back the original embedded page tag without processing
            if (!markupTag.startsWith(OPENINGTAG_SPAN_LOWER))
              markupTag = OPENINGTAG_SPAN_LOWER + markupTag.substring(OPENINGTAG_SPAN_LOWER.length());
            outputCallback.addString(markupTag + CLOSINGTAG_SPAN_LOWER);
          }
        }
        else  // error condition
        {
          logErrorMsg(markupTag);
          break;
        }
        // continue on
        todo = todo.substring(tagNextIndex);
        todoUpper = todoUpper.substring(tagNextIndex);
      }
      outputCallback.addString(todo);
    }

    private String evaluate(String input) {
      EmbeddedOutputCallback outputCallback = new EvaluateOutputCallback();
      _process(input, outputCallback);
      return outputCallback.getResult();
    }

    private void Stream(String input) {
      EmbeddedOutputCallback outputCallback = new StreamOutputCallback(ics);
      _process(input, outputCallback);
    }
    /**
     * Generate embedded page tag.  Return HTML code if evaluate() is called.
     * Stream output if Stream() is called.  Return true if no error is
     * found processing markupTag.
     *
     * @param markupTag the embedded page tag to be generated
     * @return true if no error is found processing markupTag
     */
    private boolean genEmbeddedPageTag(String markupTag, EmbeddedOutputCallback outputCallback) {
        String attributes = markupTag.substring(OPENINGTAG_SPAN.length(),
                                                markupTag.length() - 1);

        Map hash = parseAttributes(attributes);
        Map upperHash = mapToUpper(hash);

        // The id attribute carries the include as a query string, e.g.
        // "_CSEMBEDTYPE_=inclusion&amp;_PAGENAME_=...&amp;_cid_=...&amp;_c_=...".
        String reference = (String) upperHash.get(ID);
        if ((reference == null) || (reference.length() == 0)) {
            logErrorMsg(markupTag);
            return false;
        }
        FTValList valList = new FTValList();

        int k;
        // Escaped separators are undone before parsing. The loop repeats until none are left, so
        // "a=1&amp;amp;b=2" becomes "a=1&amp;b=2" and then "a=1&b=2".
        while (true) {
            if ((k = reference.indexOf("&amp;")) == -1)
                break;
            reference = reference.substring(0, k) + "&" + reference.substring(k + "&amp;".length());
        }

        valList.parse(reference);

        // set devideId
        if (ics.GetVar("deviceid") != null)
            valList.put("deviceid", ics.GetVar("deviceid"));

        String type = (String) valList.remove(_CSEMBEDTYPE_);
        // A span is accepted only with the inclusion type. Anything else is logged, and the caller
        // decides whether the tag is written back.
        if ((type == null) || !type.equalsIgnoreCase(INCLUSION)) {
            logErrorMsg(markupTag);
            return false;
        }

        // Keeping markup wraps the page output in begin and end comments that share a fresh id. A
        // later pass over this output can then find and replace the previous expansion (see
        // _process(String)).
        if (keepMarkup) {
      String newMarkupTag = markupTag;
			if(!newMarkupTag.startsWith(OPENINGTAG_SPAN_LOWER))
			newMarkupTag = OPENINGTAG_SPAN_LOWER + markupTag.substring(OPENINGTAG_SPAN_LOWER.length());
            String id = ics.genID(false);

            outputCallback.addString(newMarkupTag + "<!-- " + _CSEMBEDBEGIN_ + id + " -->");
            // A page that cannot be built leaves nothing between the comments; the failure is only
            // logged.
            if (!getEmbeddedPage(valList, outputCallback))
                logErrorMsg(markupTag);
            outputCallback.addString("<!-- " + _CSEMBEDEND_ + id + " -->" + CLOSINGTAG_SPAN_LOWER);
      // Fckeditor
        } else if(isClientFckEditor) {
          String newMarkupTag = "";
          boolean tagModified = false;

          //remove CONTENTEDITABLE attribute
          markupTag = markupTag.replaceFirst( "(?i)" + CONTENTEDITABLE + "\\s*=\\s*\"false\"" , "" );

		  // check whether to display as a <span> or <div>
    		  if(isLinkText) {
    		  newMarkupTag = OPENINGTAG_SPAN_LOWER +
    					markupTag.substring(OPENINGTAG_SPAN_LOWER.length()).replaceFirst("id=",FWINCLUDE_ID_ATTRIBUTE + "=");
    			  } else {
    				   boolean containsBlockElem = false;
    					// The div form gets an inline display style; the span form needs none.
    					String elmStyle = "style='display:inline'";

    					// A div include is kept only if the page output has a block-level element
    					// at the top level. Otherwise this one include switches to span, and
    					// tagModified restores div afterwards. The check renders the page once on
    					// its own, so such an include is rendered twice.
    					if(OPENINGTAG_DIV_LOWER.equalsIgnoreCase(OPENINGTAG_FWINCLUDE_LOWER)){
    						containsBlockElem = containsBlockElement(valList);
    						if(!containsBlockElem) {
    							OPENINGTAG_FWINCLUDE_LOWER = OPENINGTAG_SPAN_LOWER;
    							CLOSINGTAG_FWINCLUDE_LOWER = CLOSINGTAG_SPAN_LOWER;
    							tagModified = true;
    						}
    					}

    					if(OPENINGTAG_FWINCLUDE_LOWER.equalsIgnoreCase(OPENINGTAG_SPAN_LOWER)){
    						elmStyle = "";
    					}
    		  // The substring drops the first five characters, "<span" in whichever case. For
    		  // example, '<SPAN id="x">' yields "<div style='display:inline'  _fwid=\"x\">".
    		  newMarkupTag = OPENINGTAG_FWINCLUDE_LOWER + " " + elmStyle  + " " + markupTag.substring(OPENINGTAG_SPAN_LOWER.length()).replaceFirst("id=", FWINCLUDE_ID_ATTRIBUTE + "=");
    		}

          outputCallback.addString(newMarkupTag);
          // get content
          if(!getEmbeddedPage(valList, outputCallback)) {
              logErrorMsg(markupTag);
          }

          // getResult() returns everything collected so far. The test holds only when the last '<'
          // in it opens an <img, that is, when the include ended in an image tag. The opening tag
          // was just written, so there is always at least one '<'.
          if(outputCallback.getResult().lastIndexOf('<') == outputCallback.getResult().lastIndexOf("<img") && !(outputCallback.getResult().endsWith("&nbsp;&nbsp;"))) {
            //double space the included img tag
            outputCallback.addString("&nbsp;&nbsp;");
          }

		  // need to check if isLinkText is set to true at this point so that correct closing tag is appended
		  if(isLinkText) {
				outputCallback.addString(CLOSINGTAG_SPAN_LOWER);
          } else {

				outputCallback.addString(CLOSINGTAG_FWINCLUDE_LOWER);
            }

		  // reset include tag to a div if modified
		  if(tagModified) {
				OPENINGTAG_FWINCLUDE_LOWER = OPENINGTAG_DIV_LOWER;
				CLOSINGTAG_FWINCLUDE_LOWER = CLOSINGTAG_DIV_LOWER;
		  }
		  // The link-text flag covers a single include and is cleared here after use.
		  isLinkText = false;
        } else {
         if (!getEmbeddedPage(valList, outputCallback))
            logErrorMsg(markupTag);
		 }

        // Once the type check has passed, the result is always true, even if the page itself could
        // not be built. Such failures are only logged.
        return true;
    }

    /**
     * Generate embedded link tag.  Return HTML code if evaluate() is called.
     * Stream output if Stream() is called.  If error is found, return null.
     *
     * @param markupTag the embedded link tag to be generated
     * @param linktext  the linktext of the link tag
     * @return the embedded link tag, null if error
     */
    private String genEmbeddedLinkTag(String markupTag, String linktext) {

        StringBuffer output = new StringBuffer();
        // <A embedded link attr...>
        String attributes = markupTag.substring(OPENINGTAG_A.length(),
                                                markupTag.length() - 1);
        Map hash = parseAttributes(attributes);
        Map hashUpper = mapToUpper(hash);
        String reference = (String) hashUpper.get(HREF);
        if ((reference == null) || (reference.length() == 0)) {
            logErrorMsg(markupTag);
            return null;
        }
        // Only the part after the first '?' is parsed; an href without '?' is parsed whole.
        int qmarkIndex = reference.indexOf("?");
        if (qmarkIndex != -1)
            reference = reference.substring(qmarkIndex + 1);

        // generate embedded link url first
        String url = null;
        FTValList valList = new FTValList();

        int k;
        while (true) {
            if ((k = reference.indexOf("&amp;")) == -1)
                break;
            reference = reference.substring(0, k) + "&" + reference.substring(k + "&amp;".length());
        }

        valList.parse(reference);
        String type = (String) valList.remove(_CSEMBEDTYPE_);
        if (type == null) {
            logErrorMsg(markupTag);
            return null;
        } else if (type.equalsIgnoreCase(INTERNAL))
            url = getInternalLinkURL(valList);
        else if (type.equalsIgnoreCase(EXTERNAL))
            url = getExternalLinkURL(valList);
        else
            url = null;
        if (url == null) // error condition
        {
            logErrorMsg(markupTag);
            return null;
        }
        else if (url.equals("_NOLINK_"))
          return linktext;
        // markupStr was built as a side effect of getInternalLinkURL or getExternalLinkURL above,
        // so this step must come after those calls. Appending it keeps the embedded-link
        // parameters in the generated href, e.g. "/x?a=1" becomes
        // "/x?a=1&_CSEMBEDTYPE_=external&_cid_=42".
        if (keepMarkup) {
            if (url.indexOf("?") != -1)
                url += "&" + markupStr;
            else  // append to end of url
                url += "?" + markupStr;
        }

        // escape the url for use in the markup
        url = StringEscapeUtils.escapeXml(url);

		if(isClientFckEditor) {
			// add preview render mode for internal links
			if(type.equalsIgnoreCase(INTERNAL)){
			  url = url.concat("&amp;rendermode=preview");
			}

			// set devideId
			if(ics.GetVar("deviceid") != null){
			  url = url.concat("&amp;deviceid=" + StringEscapeUtils.escapeXml(ics.GetVar("deviceid")));
			}

			attributes = attributes.replaceFirst("(?i)" + CONTENTEDITABLE + "\\s*=\\s*\"false\"" , "");
            // The editor form writes the resolved url as href. It then repeats the original
            // attribute text with its first "href=" renamed to "_fwhref=", so the embedded
            // reference stays on the tag.
            output.append(OPENINGTAG_FWLINK_LOWER).append(HREF_LOWER).append("=").append(getQuot()).append(url).append(getQuot()).append(attributes.replaceFirst("href=", FWLINK_ID_ATTRIBUTE + "="));

		} else {
            output.append(OPENINGTAG_A_LOWER).append(" ").append(HREF_LOWER).append("=").append(getQuot()).append(url).append(getQuot());
		}
		// HREF is removed so the loop below does not write it again. Without keepMarkup,
		// contenteditable is dropped as well.
		hashUpper.remove(HREF);

		if(!keepMarkup) {
			hashUpper.remove(CONTENTEDITABLE);
		}

        // Attributes are written under their original names, in HashMap order rather than source
        // order. A _NOVALUE_ attribute is written bare; the others are written as name=value in
        // the quote chosen by getQuot().
        Iterator e = hash.keySet().iterator();
        String key, value;
        while (e.hasNext()) {
            key = (String) e.next();
            if (hashUpper.get(toUpperCase(key)) != null) {
                output.append(" ");
                value = (String) hash.get(key);
                if (value.equals(_NOVALUE_))
                    output.append(key);
                else
                    output.append(key).append("=").append(getQuot()).append(hash.get(key)).append(getQuot());
            }
        }
		if(isClientFckEditor)
			output.append(">").append(linktext).append(CLOSINGTAG_FWLINK_LOWER);
		else
			output.append(">").append(linktext).append(CLOSINGTAG_A_LOWER);
        return output.toString();
    }

	  /**
	   * Checks whether the stream contains a block element.
	   * @param  list  the arguments for the page element
	   * @return true if it contains a block element, otherwise false.
	   */
	  private boolean containsBlockElement(FTValList list) {

			boolean hasBlockElm = false;

			// getEmbeddedPage removes the entries it reads from the list it is given. The caller
			// needs its list again for the real render, so this probe works on list.copy().
			FTValList args = list.copy();
			EmbeddedOutputCallback output = new EvaluateOutputCallback();

			// get content
			getEmbeddedPage(args, output);
			String data = output.getResult();

			//check for block element,
			Document doc = Jsoup.parseBodyFragment(data);
            Elements elements = doc.body().children();
			for(Element elm : elements) {
				if(elm.isBlock()) {
					hasBlockElm = true;
					break;
				}
			}
			return hasBlockElm;

	  }

    /**
     * Build the arguments of the embedded page and pass them to the output callback.
     * Return true if no error is found processing args.
     *
     * @param args FTValList containing embedded page arguments
     * @param outputCallback the output handler callback
     * @return true if no error is found processing args
     */
    private boolean getEmbeddedPage(FTValList args, EmbeddedOutputCallback outputCallback) {
        // Consumes _PAGENAME_, _cid_ and _c_ from args, changing args. If any of the three is
        // missing or empty, nothing is written and false is returned.
        String pagename = (String) args.remove(_PAGENAME_);
        String cid = (String) args.remove(_CID_);
        String c = (String) args.remove(_C_);
        if ((pagename == null) || (cid == null) || (c == null) ||
            (pagename.length() == 0) || (cid.length() == 0) ||
            (c.length() == 0)) {
            return false;
        }
        try {
            // The one-argument URLDecoder.decode uses the platform default charset. A malformed
            // escape such as "%G1" throws, and false is returned.
            pagename = URLDecoder.decode(pagename);
        } catch (Exception e) {
            return false;
        }

        // Everything for the page goes into one packed string, e.g. "cid=5&c=Page&p=7", followed
        // by the decoded packed args, additional params and _ARGS_ pairs.
        String encodedStr = "cid=" + cid + "&c=" + c;
        String pid = (String) args.remove(_P_);
        if (pid != null) {
            encodedStr += "&p=" + pid;
        }
        // handle packedArgs
        String packedArgsEnc = (String) args.remove(_PACKEDARGS_);
        if ((packedArgsEnc != null) && (packedArgsEnc.length() > 0))
            encodedStr += "&" + Util.decodeUTF8(packedArgsEnc);

		String extraparams = (String)args.remove(_ADDITIONALPARAMS_);
		if ((extraparams != null) && (extraparams.length() > 0))
				encodedStr += "&" + Util.decodeUTF8(extraparams);

        // handle arguments
        String key, value;
        Enumeration e = args.keys();
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            value = (String) args.getValString(key);
            // _ARGS_name_ becomes name: "_ARGS_x_" (8 characters) gives "x". The length test
            // rejects "_ARGS__", which would give an empty name. Values are appended as found.
            if (key.startsWith(_ARGS_) && key.endsWith("_") &&
                (key.length() > _ARGS_.length() + 1)) {
                key = key.substring(_ARGS_.length(), key.length() - 1);
                encodedStr += "&" + key + "=" + value;
            }
        }
        FTValList newValList = new FTValList();
        newValList.setValString(_PAGENAME_, pagename);
        newValList.setValString(_CID_, cid);
        newValList.setValString(_C_, c);
        newValList.setValString(_PACKEDARGS_, encodedStr);
        // escQuots is passed on as the string "true" or "false".
        newValList.setValString(_ESCQUOTS_, escQuots ? "true" : "false");

        outputCallback.addPage(newValList);
        return true;
    }

    /**
     * Method retrieves the Internal link.
     *
     * @param args FTValList containing link arguments
     * @return the link url
     */
    private String getInternalLinkURL(FTValList args) {
        // All reserved keys are removed first, so the loop below sees only the remaining
        // parameters. Returns null if _PAGENAME_, _cid_ or _c_ is missing or empty, or if a value
        // fails to decode.
        String wrapper = (String) args.remove(_WRAPPER_);
        String pagename = (String) args.remove(_PAGENAME_);
        String cid = (String) args.remove(_CID_);
        String c = (String) args.remove(_C_);
        String pid = (String) args.remove(_P_);
        String fragment = (String) args.remove(_FRAG_);
		String extraparams = (String)args.remove(_ADDITIONALPARAMS_);
        if ((pagename == null) || (cid == null) || (c == null) ||
            (pagename.length() == 0) || (cid.length() == 0) ||
            (c.length() == 0)) {
            return null;
        }
        // markupStr is built from the values as they arrived, before decoding, so the reference
        // appended to the href keeps its encoded form. It is set only with keepMarkup.
        if (keepMarkup) {
            markupStr = _CSEMBEDTYPE_ + "=" + INTERNAL + "&" + _PAGENAME_ + "=" +
                        pagename + "&" + _CID_ + "=" + cid + "&" + _C_ + "=" + c;
            if (pid != null) {
                markupStr += "&" + _P_ + "=" + pid;
            }
            if(wrapper != null) {
                markupStr += "&" + _WRAPPER_+ "=" + wrapper;
            }
        }
        try {
            pagename = URLDecoder.decode(pagename);
            if (fragment != null)
                fragment = URLDecoder.decode(fragment);
            if(wrapper != null) {
            	wrapper = URLDecoder.decode(wrapper);
            }
        } catch (Exception e) {
            return null;
        }

        FTValList newValList = new FTValList();
        if(wrapper!=null) {
            newValList.setValString(_WRAPPER_, wrapper);
        }
        newValList.setValString(_PAGENAME_, pagename);
        newValList.setValString(_CID_, cid);
        newValList.setValString(_C_, c);
        if (fragment != null)
            newValList.setValString(_FRAG_, fragment);
        // handle arguments
        String key, value;
        String packedStr = null;
        if (pid != null) {
            packedStr = "p=" + pid;
        }
        String packedArgs = (String) args.remove(_PACKEDARGS_);
        if ((packedArgs != null) && (packedArgs.length() > 0)) {
            if (packedStr == null)
                packedStr = packedArgs;
            else
                packedStr += "&" + packedArgs;
        }
        Enumeration e = args.keys();
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            value = (String) args.getValString(key);
            if (key.startsWith(_ARGS_) && key.endsWith("_") &&
                (key.length() > _ARGS_.length() + 1)) {
                // Parameters keep their _ARGS_ wrapper in markupStr but lose it in the packed
                // string.
                if (keepMarkup)
                    markupStr += "&" + key + "=" + value;
                key = key.substring(_ARGS_.length(), key.length() - 1);
                if (packedStr == null) {
                    packedStr = key + "=" + value;
                } else {
                    packedStr += "&" + key + "=" + value;
                }
            }
        }
		if ((extraparams != null) && (extraparams.length() > 0)) {
  		    newValList.setValString(_ADDITIONALPARAMS_, extraparams);
		}
        if (packedStr != null) {
            newValList.setValString(_PACKEDARGS_, packedStr);
        }
        // The called element reports the url through the _referURL_ variable. The caller treats
        // null as an error.
        ics.CallElement("OpenMarket/Xcelerate/Actions/Publish/GetInternalLink", newValList);
        return ics.GetVar(REFERURL); // return null or url set by the called element
    }

    /**
     * Call the GetExternalLink element to get the url of an external link.
     *
     * @param args FTValList containing external link arguments
     * @return the link url, null if the arguments are invalid
     */
    private String getExternalLinkURL(FTValList args) {
        // Only _cid_ is required; _frag_ is optional and is decoded when present.
        String cid = (String) args.remove(_CID_);
        if ((cid == null) || (cid.length() == 0))
            return null;

        String fragment = (String) args.remove(_FRAG_);
        try {
            if (fragment != null)
                fragment = URLDecoder.decode(fragment);
        } catch (Exception e) {
            return null;
        }

        if (keepMarkup) {
            markupStr = _CSEMBEDTYPE_ + "=" + EXTERNAL + "&" + _CID_ + "=" + cid;
        }

        FTValList newValList = new FTValList();
        newValList.setValString(_CID_, cid);
        if (fragment != null)
            newValList.setValString(_FRAG_, fragment);

        ics.CallElement("OpenMarket/Xcelerate/Actions/Publish/GetExternalLink", newValList);

        return ics.GetVar(REFERURL); // return null or url set by the called element
    }


    /**
     * Helper method for the EmbeddedLink class
     * Return a new Map with all the keys of Map t to upper case.
     *
     * @param t the hash table to be mapped to upper case keys
     * @return the mapped hash table
     */
    private static Map mapToUpper(Map t) {
        // Keys that differ only in case collapse into one, and which value survives depends on
        // HashMap iteration order. The values are the same objects as in t.
        HashMap rval = new HashMap();
        Iterator enumer = t.keySet().iterator();

        while (enumer.hasNext()) {
            String key = (String) enumer.next();

            rval.put(toUpperCase(key), t.get(key));
        }

        return rval;
    }


    /**
     * Helper method for the EmbeddedLink class
     * Returns a Map of the attributes of the HTML tag as a set of key value pairs.
     *
     * @param str the html tag
     * @return map containing key value pairs of attribute names and values
     */
    private static Map parseAttributes(String str) {
        // Splits attribute text into a map from name to value, using the states BEFORENAME,
        // BEFOREEQUALSIGN and BEFOREVALUE. A name without '=' maps to _NOVALUE_, a repeated name
        // keeps its last value, and a quoted value keeps everything between its quotes, spaces
        // included. Example: ' href="a b" x c=1' gives href to "a b", x to _NOVALUE_ and c to "1".
        HashMap hash = new HashMap();

        String name = null;
        String value = null;
        String t = null;
        boolean isAmp = false;
        boolean isApo = false;
        int pos = BEFORENAME;
        // The added trailing space makes the last value end with a delimiter, so it is stored
        // inside the loop. The third argument makes delimiters come back as tokens.
        StringTokenizer token = new StringTokenizer(str + " ", DELIM, true);

    while (token.hasMoreTokens()) {
        String st = token.nextToken();

        if (!isAmp && !isApo) {
            if (st.equals("\"")) {  // double quote
                isAmp = true;
                t = "";

                continue;
            } else if (st.equals("'")) {  // single quote
                isApo = true;
                t = "";

                continue;
            } else {
                t = st;
            }
        } else {
            if (isAmp && st.equals("\"")) {  // open && closing double quote
                // A quote preceded by a backslash stays in the value along with the backslash, so
                // "a\"b" yields a\"b.
                if ((t != null) && t.endsWith("\\")) {
                    t += st;  // if there is a \ in front of the quote, we just concatenate the quote with whatever its in front of it.
                    continue;
                }
                isAmp = false;
            } else if (isApo && st.equals("'")) { // open && closing single quote
                if ((t != null) && t.endsWith("\\")) {
                    t += st;  // if there is a \ in front of the quote, keep the quote
                    continue;
                }
                isApo = false;
            } else {
                t += st;
                continue;
            }
        }

        // A token found inside DELIM is treated as a delimiter. This also applies to a quoted
        // value made only of such characters, e.g. a=">" or a=" ", which then ends the attribute
        // with a null value.
        if (!t.equals("") && (DELIM.indexOf(t) >= 0)) {
            // if state=BEFOREVALUE and t="=" , then delim is still
            // part of value
            if ((pos == BEFOREEQUALSIGN) && t.equals("=")) {
        pos = BEFOREVALUE;   // go to BEFOREVALUE state
                continue;
      } else if (pos == BEFOREVALUE) {
        // An '=' inside an unquoted value belongs to the value, so href=p?a=1&b=2 yields
        // "p?a=1&b=2".
        if(t.equals("=")) {
        if(value == null) {
          value = t;
        } else {
          value += t;
        }
        continue;
        }

                // Any other delimiter ends the value. A space right after '=' therefore stores the
                // name with a null value, and the next token starts a new attribute.
                hash.put(name, value); // add name/value to hash
                name = null;
        value = null;
        pos = BEFORENAME;
      }

            continue;
        }

        if (pos == BEFORENAME) {
            name = t;
            pos = BEFOREEQUALSIGN;  // go to BEFOREEQUALSIGN state
        } else if (pos == BEFOREVALUE) {
            if(value == null) {
          value = t;
            } else {
        value += t;
            }
        } else { // pos == BEFOREEQUALSIGN
            // Two names in a row: the first is stored as valueless before name is reused for the
            // second.
            hash.put(name, _NOVALUE_); // add name/novalue pair to hash
            // Be careful to set the name __AFTER__ put()ing the
            // previous (name,_NOVALUE_) pair, otherwise the
            // previous name will be put into the hash incorrectly.
            name = t;
            pos = BEFOREEQUALSIGN;  // go to BEFOREEQUALSIGN state
        }
    }

        // Stores a name still pending at the end of the text.
        if(name != null) {
      if (value != null) {
    hash.put(name, value); // add name/value pair to hash
      } else {
    hash.put(name, _NOVALUE_); // add name/_NOVALUE_ pair to hash
      }
    }
        return hash;
    }


    /**
     * Helper method for the EmbeddedLink class
     * Given the input string str, return the first white space delimited token in the string
     * This method implements StringTokenizer(str).nextToken().
     *
     * @param str the input string
     * @return the returned token
     */
    private static String getToken(String str) {
        // Returns null for null, empty or all-whitespace input. For example, "  ab cd" gives "ab".
        if (str == null)
            return null;
        int i = 0;
        int len = str.length();
        while ((i < len) && Character.isWhitespace(str.charAt(i))) {
            i++;
        }
        if (i == len)
            return null;
        int j = i + 1;
        while ((j < len) && !Character.isWhitespace(str.charAt(j))) {
            j++;
        }
        return str.substring(i, j);
    }


    /**
     * Get embedded link/page dependencies and add the dependencies to the AssetList.
     * The list of embedded link/page dependencies are used by BlobServer to verify that all
     * embedded assets have been approved in the workflow.
     *
     * @param list the AssetList to which the embedded link/page dependencies are added
     */
    public void GetMirrorDeps(AssetList list) {
      if (inputBlob != null) {
        InputStream is = null;
        try {
          is = inputBlob.getStream();
          getmirrordeps(list, is);
        } catch (Exception e) {
          e.printStackTrace();
          return;
        } finally {
          IOUtils.closeQuietly(is);
        }
      }
	  else if (inputStr != null)
	    getmirrordeps(list, inputStr);
    }

    /**
     * Link text is read past here, and only nested markers inside it are searched, through the
     * string version. A span's text is not consumed and is scanned like ordinary input.
     */
    private void getmirrordeps(AssetList list, InputStream is) throws IOException
    {
        String markupTag;
        String markupTagUpper;
        int i;

        while (true) {
            if ((i = is.read()) == -1)
                return;
            if ((char) i == '<') {
                markupTag = getTag(is);
                markupTagUpper = toUpperCase(markupTag);
                // check if embedded link/page tag
                if (markupTagUpper.indexOf(_CSEMBEDTYPE_) != -1) {
                    // process embedded link/page tag
                    // check if embedded link
                    if (markupTagUpper.startsWith(OPENINGTAG_A)) {
                        // get link text
                        String linktext = getLinkText(is, CLOSINGTAG_A);
                        getEmbeddedLinkDep(markupTag, list);
                        if (linktext.indexOf(_CSEMBEDTYPE_) != -1) {
                            // linktext contains embedded link tag
                            getmirrordeps(list, linktext);
                        }
                    }
                    else if (markupTagUpper.startsWith(OPENINGTAG_SPAN)) {
                        getEmbeddedPageDep(markupTag, list);
                    }
                    else  // error condition
                        logErrorMsg(markupTag);
                }
            }
        }
    }

    private void getmirrordeps(AssetList list, String inputString)
    {
        int index;
        int i;
        int tagStartIndex;
        int tagMidIndex;
        int tagEndIndex;
        int tagNextIndex;
        String todo = inputString;
        String todoUpper = toUpperCase(todo);
        index = 0;
        while ((i = todo.indexOf(_CSEMBEDTYPE_)) != -1) // search for _CSEMBEDTYPE_
        {
            // search backwards for the '<'
            tagStartIndex = todo.substring(0, i).lastIndexOf("<");
            tagMidIndex = todo.indexOf(">", i); // search forward for the '>'
            if ((tagStartIndex == -1) || (tagMidIndex == -1)) {
                logErrorMsg(todo);
                break;
            }
            String markupTag = todo.substring(tagStartIndex, tagMidIndex + 1);
            String markupTagUpper = toUpperCase(markupTag);
            // check if embedded link
            if (markupTagUpper.startsWith(OPENINGTAG_A)) {
                tagEndIndex = todoUpper.indexOf(CLOSINGTAG_A, tagMidIndex + 1);
                if ((tagEndIndex == -1) || (tagEndIndex == tagMidIndex + 1)) {
                    logErrorMsg(todo);
                    return;
                }
                tagNextIndex = tagEndIndex + CLOSINGTAG_A.length();
                getEmbeddedLinkDep(markupTag, list);
            }
            else if (markupTagUpper.startsWith(OPENINGTAG_SPAN)) {
                tagEndIndex = todoUpper.indexOf(CLOSINGTAG_SPAN, tagMidIndex + 1);
                if (tagEndIndex == -1) {
                    logErrorMsg(todo);
                    return;
                }
                // search for begin tag
                int beginIndex = todoUpper.indexOf(_CSEMBEDBEGIN_, tagMidIndex + 1);
                if (beginIndex != -1 && beginIndex < tagEndIndex) {
                    String id = getToken(todoUpper.substring(beginIndex + _CSEMBEDBEGIN_.length()));
                    int endIndex = todoUpper.indexOf(_CSEMBEDEND_ + id, beginIndex);
                    if (endIndex != -1) {
                        tagEndIndex = todoUpper.indexOf(CLOSINGTAG_SPAN, endIndex);
                        if (tagEndIndex == -1) {
                            logErrorMsg(todo);
                            return;
                        }
                    }
                }
                tagNextIndex = tagEndIndex + CLOSINGTAG_SPAN.length();
                getEmbeddedPageDep(markupTag, list);
            }
            else {
                logErrorMsg(markupTag);
                return;
            }
            // continue on
            todo = todo.substring(tagNextIndex);
            todoUpper = todoUpper.substring(tagNextIndex);
        }
    }

    /**
     * Get embedded link dependency and add the dependency to the AssetList.
     * The list of embedded link dependencies are used by BlobServer to verify that all
     * embedded assets have been approved in the workflow.
     *
     * @param markupTag  the embedded link markup tag
     * @param list       the asset list to which the embedded link dependency is added
     */
    private void getEmbeddedLinkDep(String markupTag, AssetList list) {
        // markupTag has format <A embedded link attr...>
        String attributes = markupTag.substring(OPENINGTAG_A.length(),
                                                markupTag.length() - 1);

        Map hash = parseAttributes(attributes);

        Map hashUpper = mapToUpper(hash);
        String reference = (String) hashUpper.get(HREF);
        if ((reference == null) || (reference.length() == 0)) {
            logErrorMsg(markupTag);
            return;
        }
        int qmarkIndex = reference.indexOf("?");
        if (qmarkIndex != -1)
            reference = reference.substring(qmarkIndex + 1);

        FTValList valList = new FTValList();

        int k;
        while (true) {
            if ((k = reference.indexOf("&amp;")) == -1)
                break;
            reference = reference.substring(0, k) + "&" + reference.substring(k + "&amp;".length());
        }

        valList.parse(reference);
        String cid = (String) valList.remove(_CID_);
        String type = (String) valList.remove(_CSEMBEDTYPE_);
        String assetType;
        Long assetId;
        if ((cid == null) || (type == null)) {
            logErrorMsg(markupTag);
            return;
        }
        else if (type.equalsIgnoreCase(INTERNAL)) {
            assetType = (String) valList.remove(_C_);
            if (assetType == null) {
                logErrorMsg(markupTag);
                return;
            }
        } else if (type.equalsIgnoreCase(EXTERNAL)) {
            // External links are recorded with the asset type "Link".
            assetType = "Link";
        } else {
            logErrorMsg(markupTag);
            return;
        }

        // A non-numeric _cid_ throws NumberFormatException out of this method.
        assetId = new Long(cid);
        // Verify that the asset is not in the VO state.
        // Assets in the VO state will not be dependencies.  This check is not design to validate
        // if the asset is actually available for query with Futuretense.
        IList assetlist = null;
        try {
            FTValList query = new FTValList();
            query.setValString("id",cid);
            assetlist = Asset.List(ics, query, null, assetType);
            if (assetlist != null) {
                // Add only assets which are not in the Void state as depedencies.
                if ((assetlist.hasData()) &&
                    !(assetlist.getValue("status").equals("VO"))) {
                    String deps = (String) valList.remove(_DEPS_);
                    // Links default to "exists" and pages to "exact" (0 and 2 in getDepType).
                    // "_deps_=none" yields -1, and no dependency is added.
                    int iDepType = getDepType(deps, IApprovalDependency.DEPTYPE_EXISTS); // default: exists
                    if (iDepType != IApprovalDependency.DEPTYPE_NONE)
                        list.add(ics, assetType, assetId,
                                 ApprovedAssetDependencies.depTypeToString(iDepType));
                }
                ics.RegisterList(assetlist.getName(), null);
            }
        } catch (NoSuchFieldException ex) {
            ics.LogMsg("Error determining status of embedded asset, " + assetType +
                       " with id " + cid);
        }
    }

    /**
     * Get embedded page dependency and add the dependency to the AssetList.
     * The list of embedded page dependencies are used by BlobServer to verify that all
     * embedded assets have been approved in the workflow.
     *
     * @param markupTag  the embedded page markup tag
     * @param list       the asset list to which the embedded page dependency is added
     */
    private void getEmbeddedPageDep(String markupTag, AssetList list) {
        // markupTag has format <SPAN embedded page attr...>
        String attributes = markupTag.substring(OPENINGTAG_SPAN.length(),
                                                markupTag.length() - 1);

        Map hash = parseAttributes(attributes);

        Map hashUpper = mapToUpper(hash);
        String reference = (String) hashUpper.get(ID);
        if ((reference == null) || (reference.length() == 0)) {
            logErrorMsg(markupTag);
            return;
        }
        FTValList valList = new FTValList();

        int k;
        while (true) {
            if ((k = reference.indexOf("&amp;")) == -1)
                break;
            reference = reference.substring(0, k) + "&" + reference.substring(k + "&amp;".length());
        }

        valList.parse(reference);
        String cid = (String) valList.remove(_CID_);
        String assetType = (String) valList.remove(_C_);
        Long assetId;
        if ((cid == null) || (assetType == null)) {
            logErrorMsg(markupTag);
            return;
        }
        assetId = new Long(cid);
        // Verify that the asset is not in the VO state.
        // Assets in the VO state will not be dependencies.  This check is not design to validate
        // if the asset is actually available for query with Futuretense.
        IList assetlist = null;
        try {
            FTValList query = new FTValList();
            query.setValString("id",cid);
            assetlist = Asset.List(ics, query, null, assetType);
            if (assetlist != null) {
                // Add only assets which are not in the Void state as depedencies.
                if ((assetlist.hasData()) &&
                    !(assetlist.getValue("status").equals("VO"))) {
                    String deps = (String) valList.remove(_DEPS_);
                    int iDepType = getDepType(deps, IApprovalDependency.DEPTYPE_EXACT); // default: exact
                    if (iDepType != IApprovalDependency.DEPTYPE_NONE)
                        list.add(ics, assetType, assetId,
                                 ApprovedAssetDependencies.depTypeToString(iDepType));
                }
                ics.RegisterList(assetlist.getName(), null);
            }
        } catch (NoSuchFieldException ex) {
            ics.LogMsg("Error determining status of embedded asset, " + assetType +
                       " with id " + cid);
        }
    }

    /**
     * Returns quote based on escQuots value.
     *
     * @return quote
     */
    private String getQuot() {
        // With escQuots, every generated attribute value is in single quotes; otherwise in double
        // quotes.
        if (escQuots)
          return "'";
        return "\"";
    }

    /**
     * Logs the provided error message to the log file.
     *
     * @param errMsg the error message to log
     */

    private void logErrorMsg(String errMsg) {
		ics.LogMsg("Error: Invalid embedded link: " + errMsg);
	}

    /**
     * Returns the assignment type based on the deps element.
     *
     * @param deps        the deps element
     * @param defaultDepType the default dependency type to return if the deps
     *                       attribute is not explicity set
     * @return the dependency type
     */
    private int getDepType(String deps, int defaultDepType) {
    // Values are compared ignoring case: exact is 2, exists 0, greater 1 and none -1. An unknown
    // value is logged and the default is returned.
    int iDepType= defaultDepType;
        if (deps == null)
            return iDepType;
        else if (deps.equalsIgnoreCase("exact"))
            iDepType = IApprovalDependency.DEPTYPE_EXACT;
        else if (deps.equalsIgnoreCase("exists"))
            iDepType = IApprovalDependency.DEPTYPE_EXISTS;
        else if (deps.equalsIgnoreCase("greater"))
            iDepType = IApprovalDependency.DEPTYPE_GREATER;
        else if (deps.equalsIgnoreCase("none"))
            return IApprovalDependency.DEPTYPE_NONE;
        else {
            ics.LogMsg("Error: Embedded Link:  illegal _deps_ value " + deps);
        }
        return iDepType;
    }

    /**
     * Replaces embedded link/page IDs with those for the new asset.
     *
     * @param rep the IReplicate containing mapping information for replicates assets
     * @return the embedded link string
     * @throws AssetException
     */
    public String Replicate(IReplicate rep) throws AssetException {
        // Rewrites each embedded link or include so that it points to the replicated asset, and
        // copies all other text as is. Returns "" when there is no input.
        StringBuffer output = new StringBuffer();

        String todo = inputStr;
        if(todo == null && inputBlob != null) {
            try {
                InputStream blobIs = inputBlob.getStream();
                byte[] bytes;
                try {
                    bytes = IOUtils.toByteArray(blobIs);
                } finally {
                    IOUtils.closeQuietly(blobIs);
                }
                int len = bytes.length;
                if(len > 0) {
                    // The bytes are turned into text with the platform default charset.
                    todo = new String(bytes); 
                }
            }
            catch(Exception e1) {
                ics.SetErrno(XcelErrorCode.BAD_VALUE);
                throw new AssetException(e1.getMessage(),e1);
            }
        }
        if(todo != null) {
          String todoUpper;
          int i, index, tagStartIndex, tagMidIndex, tagEndIndex, tagNextIndex;
          index = 0;
          todoUpper = toUpperCase(todo);
          while ((i = todo.indexOf(_CSEMBEDTYPE_)) != -1) // search for _CSEMBEDTYPE_
          {
            // search backwards for the '<'
            tagStartIndex = todo.substring(0, i).lastIndexOf("<");
            tagMidIndex = todo.indexOf(">", i); // search forward for the '>'
            if ((tagStartIndex == -1) || (tagMidIndex == -1)) {
              logErrorMsg(todo);
              break;
            }
            output.append(todo.substring(0, tagStartIndex));
            String markupTag = todo.substring(tagStartIndex, tagMidIndex + 1);
            String markupTagUpper = toUpperCase(markupTag);
            // check if embedded link
            if (markupTagUpper.startsWith(OPENINGTAG_A)) {
              tagEndIndex = todoUpper.indexOf(CLOSINGTAG_A, tagMidIndex + 1);
              if ((tagEndIndex == -1) || (tagEndIndex == tagMidIndex + 1)) {
                logErrorMsg(todo);
                break;
              }
              // get link text
              String linktext = todo.substring(tagMidIndex + 1, tagEndIndex);
              tagNextIndex = tagEndIndex + CLOSINGTAG_A.length();

              // markupTag has format <A embedded link attr...>

              String attributes = markupTag.substring(OPENINGTAG_A.length(),
                                                      markupTag.length() - 1);
              Map hash = parseAttributes(attributes);
              Map hashUpper = mapToUpper(hash);
              String reference = (String) hashUpper.get(HREF);
              if ((reference == null) || (reference.length() == 0)) {
                logErrorMsg(markupTag);
                break;
              }
              // Without the required keys, the anchor is dropped and only its text is written.
              String newRef = replicateEmbeddedLink(rep, reference);
              if (newRef == null) {
                output.append(linktext);
              } else {
                // The new href holds only the pair list from replicateEmbeddedLink; anything
                // before '?' in the old href is not kept.
                output.append(OPENINGTAG_A_LOWER).append(" ").append(HREF_LOWER).append("=").append(getQuot())
                      .append(newRef).append(getQuot());
                hashUpper.remove(HREF);

                Iterator e = hash.keySet().iterator();
                String key, value;
                while (e.hasNext()) {
                  output.append(" ");
                  key = (String) e.next();
                  if (hashUpper.get(toUpperCase(key)) != null) {
                    value = (String) hash.get(key);
                    if (value.equals(_NOVALUE_))
                      output.append(key);
                    else
                      output.append(key).append("=").append(getQuot()).append(hash.get(key))
                            .append(getQuot());
                  }
                }
                output.append(">").append(linktext).append(CLOSINGTAG_A_LOWER);
              }
            }
            else if (markupTagUpper.startsWith(OPENINGTAG_SPAN)) {
              tagEndIndex = todoUpper.indexOf(CLOSINGTAG_SPAN, tagMidIndex + 1);
              if (tagEndIndex == -1) {
                logErrorMsg(todo);
                break;
              }
              // search for begin tag
              int beginIndex = todoUpper.indexOf(_CSEMBEDBEGIN_, tagMidIndex + 1);
              if (beginIndex != -1 && beginIndex < tagEndIndex) {
                String id = getToken(todoUpper.substring(beginIndex + _CSEMBEDBEGIN_.length()));
                int endIndex = todoUpper.indexOf(_CSEMBEDEND_ + id, beginIndex);
                if (endIndex != -1) {
                  tagEndIndex = todoUpper.indexOf(CLOSINGTAG_SPAN, endIndex);
                  if (tagEndIndex == -1) {
                    logErrorMsg(todo);
                    break;
                  }
                }
              }
              tagNextIndex = tagEndIndex + CLOSINGTAG_SPAN.length();
              // markupTag has format <SPAN embedded page attr...>

              String attributes = markupTag.substring(OPENINGTAG_SPAN.length(),
                                                      markupTag.length() - 1);
              Map hash = parseAttributes(attributes);
              Map hashUpper = mapToUpper(hash);
              String reference = (String) hashUpper.get(ID);
              if ((reference == null) || (reference.length() == 0)) {
                logErrorMsg(markupTag);
                break;
              }
              String newRef = replicateEmbeddedLink(rep, reference);
              if (newRef != null) {
                output.append(OPENINGTAG_SPAN_LOWER).append(" ").append(ID_LOWER).append("=").append(getQuot())
                      .append(newRef).append(getQuot());
                FTValList oldRefAttrs = new FTValList();
                // The old reference is un-escaped first so that its pairs parse. The new one comes
                // from stringFromValList as plain pairs.
                oldRefAttrs.parse(_sanitizeAmpersand(reference));
                FTValList newRefAttrs = new FTValList();
                newRefAttrs.parse(newRef);
                String spanContent = todo.substring(tagMidIndex + 1, tagEndIndex).replace((String) oldRefAttrs.get(_CID_), (String) newRefAttrs.get(_CID_));

                hashUpper.remove(ID);

                Iterator e = hash.keySet().iterator();
                String key, value;
                while (e.hasNext()) {
                  key = (String) e.next();
                  if (hashUpper.get(toUpperCase(key)) != null) {
                    output.append(" ");
                    value = (String) hash.get(key);
                    if (value.equals(_NOVALUE_))
                      output.append(key);
                    else
                      output.append(key).append("=").append(getQuot()).append(hash.get(key).toString())
                            .append(getQuot());
                  }
                }
                output.append(">").append(spanContent).append(CLOSINGTAG_SPAN_LOWER);
              } else {
                // On failure, the span tag itself is dropped and only its content is kept.
                output.append(todo.substring(tagMidIndex + 1, tagEndIndex));
              }
            }
            else  // error condition
            {
              logErrorMsg(markupTag);
              break;
            }
            // continue on
            todo = todo.substring(tagNextIndex);
            todoUpper = todoUpper.substring(tagNextIndex);
          }
          output.append(todo);
        }

        return output.toString();
    }


    /**
     * Helper method that replaces the &amp; which may appear in URL parameters
     * to its corresponding ampersand (&).
     *
     * @param reference the URL to search
     * @return a URL of ampersands which have been replaced with ampersands
     */
    private String _sanitizeAmpersand(String reference) {
        return reference.replaceAll("&amp;", "&");
    }

    /**
     * Helper method that replaces embedded link IDs with those for the new assets.
     * @param rep the IReplicate with site and asset mapping information
     * @param reference the reference (set of name/value pairs) in the embedded link tag
     * @return a new set of name/value pairs in the reference which has been modified
     *         to point to replicated assets
     * @throws AssetException
     */
    private String replicateEmbeddedLink(IReplicate rep, String reference) throws
            AssetException {
        // Returns null if _cid_, _c_ or _PAGENAME_ is missing or empty. If any of the new id, type
        // or pagename is not found, all three old values are kept together rather than mixed with
        // new ones. Other parameters pass through unchanged.
        int qmarkIndex = reference.indexOf("?");
        if (qmarkIndex != -1)
            reference = reference.substring(qmarkIndex + 1);

        FTValList valList = new FTValList();

        int k;
        reference = _sanitizeAmpersand(reference);

        valList.parse(reference);
        // Only the upper-case "%2F" becomes '/', e.g. "a%2Fb" becomes "a/b". The list is then
        // parsed again from the result.
        while (true) {
            if ((k = reference.indexOf("%2F")) == -1)
                break;
            reference = reference.substring(0, k) + "/" + reference.substring(k + "%2F".length());
        }

        valList.parse(reference);
        String cid = (String) valList.remove(_CID_);
        String c = (String) valList.remove(_C_);
        String pagename = (String) valList.remove(_PAGENAME_);
        String wrapper = (String) valList.remove(_WRAPPER_);
        if ((cid == null) || (c == null) || (pagename == null) ||
            (cid.length() == 0) || (c.length() == 0) || (pagename.length() == 0)) {
            logErrorMsg(reference);
            return null;
        }
        String newCid = rep.getNewAssetId(cid, c);
        String newC = rep.getNewAssetType(c);
        String newPagename = rep.getNewSiteCatalogPageNameAssumingTemplate(ics,
                pagename);
        String newWrapper;
        if (wrapper != null && wrapper.length() > 0) {
            newWrapper = rep.getNewSiteCatalogPageNameAssumingSiteEntry(ics, wrapper);
        } else {
            newWrapper = null;
        }
        if ((newCid == null) || (newC == null) || (newPagename == null) ||
            (newCid.length() == 0) || (newC.length() == 0) ||
            (newPagename.length() == 0)) { // asset not replicated
            // use already existing links
            newCid = cid;
            newC = c;
            newPagename = pagename;
            newWrapper = wrapper;
        }
        valList.setValString(_CID_, newCid);
        valList.setValString(_C_, newC);
        valList.setValString(_PAGENAME_, newPagename);
        if (newWrapper != null && newWrapper.length() > 0) {
            valList.setValString(_WRAPPER_, newWrapper);
        }
        return Utilities.stringFromValList(valList);
    }


    /**
     * Generate nested embedded link tag.  Return HTML code if evaluate() is called.
     * Stream output if Stream() is called.  Return true if no error is
     * found processing markupTag.
     * <p/>
     * Stream or call evaluate(linktext)
     *
     * @param markupTag the embedded link tag to be generated
     * @param linktext  contains nested embedded link tag
     * @param outputCallback output handler callback
     * @return true if no error is found processing markupTag
     */
    private boolean genNestedEmbeddedLinkTag(String markupTag, String linktext, EmbeddedOutputCallback outputCallback) {
        // Works like genEmbeddedLinkTag, but the link text holds further embedded tags. The
        // opening anchor is written first, the text is processed recursively, and then </a> is
        // added.
        StringBuffer output = new StringBuffer();
        // <A embedded link attr...>
        String attributes = markupTag.substring(OPENINGTAG_A.length(),
                                                markupTag.length() - 1);
        Map hash = parseAttributes(attributes);
        Map hashUpper = mapToUpper(hash);
        String reference = (String) hashUpper.get(HREF);
        if ((reference == null) || (reference.length() == 0)) {
            logErrorMsg(markupTag);
            return false;
        }
        int qmarkIndex = reference.indexOf("?");
        if (qmarkIndex != -1)
            reference = reference.substring(qmarkIndex + 1);

        // generate embedded link url first
        String url = null;
        FTValList valList = new FTValList();

        int k;
        while (true) {
            if ((k = reference.indexOf("&amp;")) == -1)
                break;
            reference = reference.substring(0, k) + "&" + reference.substring(k + "&amp;".length());
        }

        valList.parse(reference);
        String type = (String) valList.remove(_CSEMBEDTYPE_);
        if (type == null) {
            logErrorMsg(markupTag);
            return false;
        }
        else
            if (type.equalsIgnoreCase(INTERNAL)) {
                url = getInternalLinkURL(valList);
            } else if (type.equalsIgnoreCase(EXTERNAL)) {
                url = getExternalLinkURL(valList);
            } else {
                url = null;
            }

        if (url == null) // error condition
        {
            logErrorMsg(markupTag);
            return false;
        }
        else
            if (url.equals("_NOLINK_")) {
                _process(linktext, outputCallback);
                return true;
            }
        if (keepMarkup) {
            if (url.indexOf("?") != -1)
                url += "&" + markupStr;
            else
                url += "?" + markupStr;
        }

        // escape the url for use in the markup
        url = StringEscapeUtils.escapeXml(url);

		if(isClientFckEditor) {
			// add preview render mode for internal links
			if(type.equalsIgnoreCase(INTERNAL)){
			  url = url.concat("&amp;rendermode=preview");
			}

			// set devideId
			if(ics.GetVar("deviceid") != null){
			  url = url.concat("&amp;deviceid=" + StringEscapeUtils.escapeXml(ics.GetVar("deviceid")));
			}

			attributes = attributes.replaceFirst("(?i)" + CONTENTEDITABLE + "\\s*=\\s*\"false\"" , "");
            output.append(OPENINGTAG_FWLINK_LOWER).append(HREF_LOWER).append("=").append(getQuot()).append(url).append(getQuot()).append(attributes.replaceFirst("href=", FWLINK_ID_ATTRIBUTE + "="));

		} else {
            output.append(OPENINGTAG_A_LOWER).append(" ").append(HREF_LOWER).append("=").append(getQuot()).append(url).append(getQuot());
		}
        hashUpper.remove(HREF);

		if(!keepMarkup) {
			hashUpper.remove(CONTENTEDITABLE);
		}

        Iterator e = hash.keySet().iterator();
        String key, value;
        while (e.hasNext()) {
            key = (String) e.next();
            if (hashUpper.get(toUpperCase(key)) != null) {
                output.append(" ");
                value = (String) hash.get(key);
                if (value.equals(_NOVALUE_))
                    output.append(key);
                else {
                    output.append(key).append("=").append(getQuot()).append(hash.get(key)).append(getQuot());
                }
            }
        }
        output.append(">");
        outputCallback.addString(output.toString());
		// In the editor, the flag makes the first include in the text a span, and the text is
		// evaluated into a string rather than streamed.
		if(isClientFckEditor) {
			isLinkText = true;
			outputCallback.addString(evaluate(linktext));
		} else {
			_process(linktext, outputCallback);
		}
        outputCallback.addString(CLOSINGTAG_A_LOWER);
        return true;
    }


    /**
     * Tracks embedded link/page tags by adding dependencies based on
     * type of link (external or internal) and whether embedded page.
     *
     * @param assettype the asset subtype containing embedded link/page tag
     * @param assetid   the assetid containing the embedded link
     * @param ida       the IAssetDataAccumulator to which dependencies are added
     * @throws AssetException thrown if a problem occurs tracking assets
     */
    public void TrackEmbeddedLink(String assettype, String assetid,
                                  IAssetDataAccumulator ida) throws AssetException {
        // refs holds [type, id] pairs; duplicates by id were already collapsed.
        String[][] refs = getAssetReferences();
        String[] reftypes = new String[refs.length];
        String[] refids = new String[refs.length];
        for (int i = 0; i < refs.length; i++) {
            reftypes[i] = refs[i][0];
            refids[i] = refs[i][1];
        }
        ida.addEmbeddedLinkReferences(assettype, assetid, reftypes, refids);

    }


    /**
     * Checks that the provided IReplicate object references legal shared assets.
     *
     * @param rep IReplicate object to check for use of shared assets
     * @throws AssetException
     */
    public void CheckReferencesInSharedAsset(IReplicate rep) throws
            AssetException {
        String[][] refs = getAssetReferences();
        for (int i = 0; i < refs.length; i++) {
            // check ith asset
            rep.checkLegalReferenceInSharedAsset(ics, refs[i][1], refs[i][0]);
        }

    }

    /**
     * Gets array of asset references by extracting the assettype (_c_)
     * and asset id (_cid_) for embedded links and pages.
     *
     * @return a two dimensional array containing the asset type and
     * asset id in array elements [i][0] and [i][1] or respectively.
     * @throws AssetException
     */
    private String[][] getAssetReferences() throws AssetException {
        // A blob that cannot be read is printed and turned into an AssetException. Without a blob,
        // the string input is used, and a null string yields an empty array.
        if (inputBlob != null) {
            InputStream is = null;
            try {
                is = inputBlob.getStream();
                return getAssetReferences(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
		else
		  return getAssetReferences(inputStr);
        throw new AssetException("EmbeddedLink:getAssetReferences e");
    }

    /**
     * Gets array of asset references by extracting the assettype (_c_)
     * and asset id (_cid_) for embedded links and pages.
     *
     * @return a two dimensional array containing the asset type and
     * asset id in array elements [i][0] and [i][1] or respectively.
     * @throws IOException
     */
    private String[][] getAssetReferences(InputStream is) throws IOException {
        // References are keyed by id, so an id seen with two types keeps the last type. The order
        // of the result follows the Hashtable, not the input.
        Hashtable assetreferences = new Hashtable();
        String markupTag;
        String markupTagUpper;
        int i;

        while (true) {
            if ((i = is.read()) == -1)
                break;
            if ((char) i == '<') {
                String reference = null;
                markupTag = getTag(is);
                markupTagUpper = toUpperCase(markupTag);
                // check if embedded link/page tag
                if (markupTagUpper.indexOf(_CSEMBEDTYPE_) != -1) {
                    // process embedded link/page tag
                    // check if embedded link
                    if (markupTagUpper.startsWith(OPENINGTAG_A)) {
                        // get link text
                        String linktext = getLinkText(is, CLOSINGTAG_A);

                        Map hash = parseAttributes(markupTag.substring(OPENINGTAG_A.length(),
                                markupTag.length() - 1));
                        Map hashUpper = mapToUpper(hash);
                        reference = (String) hashUpper.get(HREF);
                        if (linktext.indexOf(_CSEMBEDTYPE_) != -1) {
                            // linktext contains embedded link tag
                            String[][] embeddedrefs = getAssetReferences(linktext);
                            for (int j = 0; j < embeddedrefs.length; j++) {
                                assetreferences.put(embeddedrefs[j][1],
                                                    embeddedrefs[j][0]);
                            }

                        }
                    }
                    else if (markupTagUpper.startsWith(OPENINGTAG_SPAN)) {
                        // get span text and discard it
                        getLinkText(is, CLOSINGTAG_SPAN);

                        Map hash = parseAttributes(markupTag.substring(OPENINGTAG_SPAN.length(),
                                markupTag.length() - 1));
                        Map hashUpper = mapToUpper(hash);
                        reference = (String) hashUpper.get(ID);
                    }
                    else  // error condition
                    {
                        logErrorMsg(markupTag);
                    }
                    // add the reference to the hashtable
                    if ((reference != null) && (reference.length() > 0)) {
                        String[] ccid = getCandCID(reference);
                        if ((ccid[1] != null) && (ccid[1].length() > 0) &&
                            (ccid[0] != null) && (ccid[0].length() > 0)) {
                            assetreferences.put(ccid[1], ccid[0]);
                        }
                    }

                }
            }
        }

        String[][] refs = new String[assetreferences.size()][2];
        String c;
        String cid;
        i = 0;
        Enumeration enoom = assetreferences.keys();
        while (enoom.hasMoreElements()) {
            cid = (String) enoom.nextElement();
            c = (String) assetreferences.get(cid);
            refs[i][0] = c;
            refs[i][1] = cid;
            i++;
        }
        return refs;
    }

    /**
     * Gets array of asset references by extracting the assettype (_c_)
     * and asset id (_cid_) for embedded links and pages.
     *
     * @return a two dimensional array containing the asset type and
     * asset id in array elements [i][0] and [i][1] or respectively.
     */
    private String[][] getAssetReferences(String inputString) {
        // Runs the same scan as _process(String) but only collects references.
        Hashtable assetreferences = new Hashtable();
        int index;
        int i;
        int tagStartIndex;
        int tagMidIndex;
        int tagEndIndex;
        int tagNextIndex;
        if (inputString != null) {
            String todo = inputString;
            String todoUpper = toUpperCase(todo);
            index = 0;
            while ((i = todo.indexOf(_CSEMBEDTYPE_)) != -1) // search for _CSEMBEDTYPE_
            {
                // search backwards for the '<'
                tagStartIndex = todo.substring(0, i).lastIndexOf("<");
                tagMidIndex = todo.indexOf(">", i); // search forward for the '>'
                if ((tagStartIndex == -1) || (tagMidIndex == -1)) {
                    logErrorMsg(todo);
                    break;
                }
                String reference = null;
                String markupTag = todo.substring(tagStartIndex, tagMidIndex + 1);
                String markupTagUpper = toUpperCase(markupTag);
                // check if embedded link
                if (markupTagUpper.startsWith(OPENINGTAG_A)) {
                    tagEndIndex = todoUpper.indexOf(CLOSINGTAG_A, tagMidIndex + 1);
                    if ((tagEndIndex == -1) || (tagEndIndex == tagMidIndex + 1)) {
                        logErrorMsg(todo);
                        break;
                    }
                    tagNextIndex = tagEndIndex + CLOSINGTAG_A.length();
                    Map hash = parseAttributes(markupTag.substring(OPENINGTAG_A.length(),
                            markupTag.length() - 1));
                    Map hashUpper = mapToUpper(hash);
                    reference = (String) hashUpper.get(HREF);
                }
                else if (markupTagUpper.startsWith(OPENINGTAG_SPAN)) {
                    tagEndIndex = todoUpper.indexOf(CLOSINGTAG_SPAN, tagMidIndex + 1);
                    if (tagEndIndex == -1) {
                        logErrorMsg(todo);
                        break;
                    }
                    // search for begin tag
                    int beginIndex = todoUpper.indexOf(_CSEMBEDBEGIN_, tagMidIndex + 1);
                    if (beginIndex != -1 && beginIndex < tagEndIndex) {
                        String id = getToken(todoUpper.substring(beginIndex + _CSEMBEDBEGIN_.length()));
                        int endIndex = todoUpper.indexOf(_CSEMBEDEND_ + id, beginIndex);
                        if (endIndex != -1) {
                            tagEndIndex = todoUpper.indexOf(CLOSINGTAG_SPAN, endIndex);
                            if (tagEndIndex == -1) {
                                logErrorMsg(todo);
                                break;
                            }
                        }
                    }

                    Map hash = parseAttributes(markupTag.substring(OPENINGTAG_SPAN.length(),
                            markupTag.length() - 1));
                    Map hashUpper = mapToUpper(hash);
                    reference = (String) hashUpper.get(ID);
                    tagNextIndex = tagEndIndex + CLOSINGTAG_SPAN.length();
                }
                else  // error condition
                {
                    logErrorMsg(markupTag);
                    break;
                }
                // add the reference to the hashtable
                if ((reference != null) && (reference.length() > 0)) {
                    String[] ccid = getCandCID(reference);
                    if ((ccid[1] != null) && (ccid[1].length() > 0) &&
                        (ccid[0] != null) && (ccid[0].length() > 0)) {
                        assetreferences.put(ccid[1], ccid[0]);
                    }
                }

                // continue on
                todo = todo.substring(tagNextIndex);
                todoUpper = todoUpper.substring(tagNextIndex);
            }
        }

        String[][] refs = new String[assetreferences.size()][2];
        String c;
        String cid;
        i = 0;
        Enumeration enoom = assetreferences.keys();
        while (enoom.hasMoreElements()) {
            cid = (String) enoom.nextElement();
            c = (String) assetreferences.get(cid);
            refs[i][0] = c;
            refs[i][1] = cid;
            i++;
        }
        return refs;
    }


    /**
     * Given the reference of an embedded link/page, return the c and cid in
     * the reference.  The elements are null if the reference is empty.
     *
     * @param reference the reference set of name/value pairs in the embedded link
     *                  tag
     * @return a String array containing the asset type and asset id in
     *         array elements [0] and [1] or respectively.
     */
    private static String[] getCandCID(String reference) {
        // Returns {c, cid}. For an external link, c is "Link" whatever _c_ says.
        String[] retval = new String[2];
        if ((reference == null) || (reference.length() == 0)) {
            return retval;
        }

        FTValList valList = new FTValList();

        int k;
        while (true) {
            if ((k = reference.indexOf("&amp;")) == -1)
                break;
            reference = reference.substring(0, k) + "&" + reference.substring(k + "&amp;".length());
        }

        valList.parse(reference);
        String cid = (String) valList.remove(_CID_);
        String c = (String) valList.remove(_C_);
        String type = (String) valList.remove(_CSEMBEDTYPE_);
        if (type.equalsIgnoreCase(EXTERNAL))
            c = "Link";
        retval[0] = c;
        retval[1] = cid;

        return retval;
    }

    /**
     * Return a new String with the characters converted to upper case
     * (without using the localized toUpperCase() method).
     */
    private static String toUpperCase(String input) {
        if (input == null)
            return null;
        StringBuffer rval = new StringBuffer();
        char x;
        int i = 0;

        while (i < input.length()) {
            x = input.charAt(i++);

            if ((x >= 'a') && (x <= 'z')) {
                x = (char) ((x - 'a') + 'A');
            }

            rval.append(x);
        }

        return rval.toString();
    }
}
