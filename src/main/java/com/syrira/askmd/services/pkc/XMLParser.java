/*
 * Turns XML text into the app's questionnaire and consultation models with XmlPullParser.
 * parseElement scans a document string for the first start tag named like the requested element
 * and hands the parser, still on that tag, to a per-element method that returns a Topic, map,
 * list, String, PKCQuestion, GetTopicsResult or list of ResultCategory. The helpers share one
 * forward-only parser and each starts from its current event, so the order of the calls decides
 * what each one sees. Every write to Answer.text passes through ObservablePropertiesAspect's
 * around advice, with a closure class calling back into a setTextBody method. PoptCat parsing also
 * cuts slices out of the raw document string so the management path can reread the findings with a
 * second parser.
 */
package com.syrira.askmd.services.pkc;

import android.annotation.SuppressLint;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.entities.AnswerValueType;
import com.syrira.askmd.entities.CauseType;
import com.syrira.askmd.entities.ReferenceSourceType;
import com.syrira.askmd.entities.ResultDetailSectionType;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.models.consultation.Coupler;
import com.syrira.askmd.models.consultation.Reference;
import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.models.consultation.ResultCategory;
import com.syrira.askmd.models.consultation.ResultDetail;
import com.syrira.askmd.models.consultation.ResultDetailSection;
import com.syrira.askmd.models.consultation.Sequence;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.utilities.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.hockeyapp.android.ExceptionHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Has no instance state; the only static state is the set of join-point parts, filled once when
 * the class is loaded.
 */
public class XMLParser {

    // Category and keyword names that decide which section a comment is sorted into.
    private final static String OVERVIEW_KEYWORD = "Overview";
    /**
     * Compared case-insensitively with a PoptCat name; with OVERVIEW_KEYWORD and a Pro or Con
     * relation it marks a PoptInfo as overview-in-management content.
     */
    private final static String OVERVIEW_SECTION_IN_MGMT_KEYWORD = "Basics";
    /**
     * Matched against a Keyword Name inside CmtInfo; sends the comment to treatment details unless
     * an Overview keyword was also seen in the same group.
     */
    private final static String TREATMENTS_KEYWORD = "Treatment";

    // Join points for the woven assignments of Answer.text
    private static JoinPoint.StaticPart textSetJoinPoint0;
    private static JoinPoint.StaticPart textSetJoinPoint1;
    private static JoinPoint.StaticPart textSetJoinPoint2;
    private static JoinPoint.StaticPart textSetJoinPoint3;
    private static JoinPoint.StaticPart textSetJoinPoint4;
    private static JoinPoint.StaticPart textSetJoinPoint5;
    private static JoinPoint.StaticPart textSetJoinPoint6;

    static {
        // Runs at class initialization, before any static method can be called, so the advice
        // calls in parseFndInfo receive filled join points.
        initJoinPoints();
    }

    /**
     * Builds seven static parts that all describe the same field-set signature, the String field
     * text of Answer, and differ only in their last argument; each is paired with one advice call
     * in parseFndInfo.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("XMLParser.java", XMLParser.class);
        textSetJoinPoint0 = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
                403);
        textSetJoinPoint1 = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
                406);
        textSetJoinPoint2 = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
                434);
        textSetJoinPoint3 = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
                444);
        textSetJoinPoint4 = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
                450);
        textSetJoinPoint5 = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
                455);
        textSetJoinPoint6 = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
                458);
    }

    /**
     * Returns a namespace-aware pull parser, or null when the factory can't be built; the
     * XmlPullParserException is recorded through ExceptionHandler instead of being thrown, so
     * callers get null rather than an exception.
     */
    public static XmlPullParser getXMLParser() {
        XmlPullParser xpp = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            if (factory != null) {
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();
            }
        } catch (XmlPullParserException xppe) {
            ExceptionHandler.saveException(xppe, null);
        }
        return xpp;
    }

    //Parse an element(once at a time) from PKC's entire document using an XMLPullParser
    public static Object parseElement(XmlPullParser xpp, String doc, String searchElement) {
        // Stays null when doc or searchElement is null or empty, when no start tag matches, when
        // the matching name has no handler below, or when a handler throws before its result is
        // assigned.
        Object returnObject = null;

        if (!StringHelper.isNullOrEmpty(doc)
                && !StringHelper.isNullOrEmpty(searchElement)) {
            //convert String into InputStream
            InputStream is = new ByteArrayInputStream(doc.getBytes());
            try {
                // A null encoding lets the parser detect it from the stream; the bytes come from
                // doc.getBytes(), which uses the platform default charset.
                xpp.setInput(is, null);
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = xpp.getName();
                        // Case-insensitive, and only the first match in document order is handled:
                        // each handler begins on this start tag, reads its attributes, and the
                        // break stops scanning wherever the handler left the parser.
                        if (name.equalsIgnoreCase(searchElement)) {
                            if ("CplInfo".equalsIgnoreCase(name)) {
                                returnObject = parseCplInfo(xpp);
                                break;
                            } else if ("Response".equalsIgnoreCase(name)) {
                                // Response and Request share one handler because both are read as
                                // attributes plus text.
                                returnObject = parseResponseRequest(xpp);
                                break;
                            } else if ("Request".equalsIgnoreCase(name)) {
                                returnObject = parseResponseRequest(xpp);
                                break;
                            } else if ("QstSequence".equalsIgnoreCase(name)) {
                                returnObject = parseQstSeq(xpp);
                                break;
                            } else if ("Message".equalsIgnoreCase(name)) {
                                returnObject = parseMessage(xpp);
                                break;
                            } else if ("Question".equalsIgnoreCase(name)) {
                                returnObject = getQuestion(xpp);
                                break;
                            } else if ("CplList".equalsIgnoreCase(name)) {
                                returnObject = parseCplList(xpp);
                                break;
                            } else if ("FndCat".equalsIgnoreCase(name)) {
                                returnObject = parseFndCat(xpp);
                                break;
                            } else if ("Finding".equalsIgnoreCase(name)) {
                                returnObject = parseFinding(xpp);
                                break;
                            } else if ("PoptCat".equalsIgnoreCase(name)) {
                                // Only PoptCat also receives the raw document, since the PoptInfo
                                // handling slices it by character index.
                                returnObject = parsePoptCat(xpp, doc);
                                break;
                            } else if ("MmPres".equalsIgnoreCase(name)) {
                                returnObject = parseMmPres(xpp);
                                break;
                            }
                        }
                    }
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException xppe) {
                ExceptionHandler.saveException(xppe, null);
            } catch (IOException ioe) {
                ExceptionHandler.saveException(ioe, null);
            } catch (ParseException pe) {
                ExceptionHandler.saveException(pe, null);
            }
        }

        return returnObject;
    }

    // this method will parse CplInfo.

    private static Topic parseCplInfo(XmlPullParser xpp) {
        // Reads only the current CplInfo tag's attributes and never advances the parser; a missing
        // or non-numeric CplNo throws NumberFormatException, while a missing Prog leaves progress
        // at 0.
        int cplNo = Integer.parseInt(xpp.getAttributeValue(null, "CplNo"));
        String name = xpp.getAttributeValue(null, "Name");
        String sName = xpp.getAttributeValue(null, "SName");
        String rev = xpp.getAttributeValue(null, "Rev");
        int progress = 0;
        if (xpp.getAttributeValue(null, "Prog") != null) {
            progress = Integer.parseInt(xpp.getAttributeValue(null, "Prog"));
        }
        Coupler cplInfo = new Coupler(cplNo, name, sName, rev, progress);
        Topic topic = new Topic(cplInfo, TopicType.DIAGNOSTIC, "");
        return topic;
    }

    //This method will parse a Response or Request element: its attributes plus its text as "Value".
    private static Map<String, String> parseResponseRequest(XmlPullParser xpp) throws XmlPullParserException, IOException {

        // Copies every attribute, then steps once and requires a TEXT event, so an empty element
        // or one whose first child is a tag makes require throw XmlPullParserException.
        Map<String, String> response = new HashMap<String, String>();

        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            response.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }
        //after extracting at attributes
        xpp.next();
        //retrieve the text
        xpp.require(XmlPullParser.TEXT, null, null);
        // Put after the attributes, so an attribute literally named Value is replaced by the
        // element text.
        response.put("Value", xpp.getText());
        return response;
    }

    // this method will parse the Seq entries of QstSequence.
    private static List<Sequence> parseQstSeq(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Runs to the end of the document rather than to the QstSequence end tag, so Seq tags
        // anywhere after the starting point are collected in document order.
        List<Sequence> seqArray = new ArrayList<Sequence>();

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = xpp.getName();
                if ("Seq".equalsIgnoreCase(name)) {
                    int seqNo = 0;
                    if (xpp.getAttributeValue(null, "SeqNo") != null) {
                        // Stored one higher than the attribute: SeqNo="0" gives 1 and SeqNo="4"
                        // gives 5, while a missing SeqNo leaves 0.
                        seqNo = Integer.parseInt(xpp.getAttributeValue(null, "SeqNo")) + 1;
                    }
                    String qstSeqName = xpp.getAttributeValue(null, "Name");
                    int qst = 0;
                    if (xpp.getAttributeValue(null, "Qst") != null) {
                        // Qst defaults to 0 when absent; a non-numeric value throws
                        // NumberFormatException.
                        qst = Integer.parseInt(xpp.getAttributeValue(null, "Qst"));
                    }
                    Sequence seq = new Sequence(seqNo, qstSeqName, qst);
                    seqArray.add(seq);
                }
            }
            eventType = xpp.next();
        }
        return seqArray;
    }

    // this method will parse the text of the Message element
    private static String parseMessage(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String message;
        // Called on the Message start tag itself, so the first iteration matches at once; one
        // next() moves to the content and its text is returned, which getText gives as null if the
        // element is empty and the next event is its end tag.
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = xpp.getName();
                if ("Message".equalsIgnoreCase(name)) {
                    xpp.next();
                    return xpp.getText();
                }
            }
            eventType = xpp.next();
        }
        // Reached only when the scan hits END_DOCUMENT without a Message start tag.
        message = "";
        return message;
    }

    /**
     * Gives -1 for a missing attribute, so -1 marks "absent" for every integer read this way; e.g.
     * BranchCount="3" gives 3, no BranchCount gives -1, and a non-numeric value throws
     * NumberFormatException.
     */
    private static Integer getIntAttribute(XmlPullParser xpp, String attributeName) {
        return xpp.getAttributeValue(null, attributeName) != null ? Integer.parseInt(xpp.getAttributeValue(null, attributeName)) : -1;
    }

    // this method will parse Question
    private static PKCQuestion getQuestion(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        // Stays null if no Question start tag is found before the end of the document.
        PKCQuestion question = null;

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Read before the event check; getName is null on text events, and the literal-first
            // equalsIgnoreCase calls here and in the other loops just return false for it.
            String name = xpp.getName();

            if (eventType == XmlPullParser.START_TAG
                    && "Question".equalsIgnoreCase(name)) {
                // Integer attributes pass through getIntAttribute, so absent ones become -1;
                // string attributes stay null when absent.
                question = new PKCQuestion(
                        getIntAttribute(xpp, "BranchCount"),
                        xpp.getAttributeValue(null, "ContNext"),
                        xpp.getAttributeValue(null, "ContPrev"),
                        getIntAttribute(xpp, "CplNo"),
                        getIntAttribute(xpp, "Mmp"),
                        xpp.getAttributeValue(null, "NextPanel"),
                        getIntAttribute(xpp, "NextQst"),
                        getIntAttribute(xpp, "ProgEntry"),
                        getIntAttribute(xpp, "ProgExit"),
                        getIntAttribute(xpp, "ProgressSeq"),
                        getIntAttribute(xpp, "ProgressTot"),
                        getIntAttribute(xpp, "QstCountSeq"),
                        getIntAttribute(xpp, "QstCountSeq"),
                        getIntAttribute(xpp, "QstCountTot"),
                        getIntAttribute(xpp, "QstIndexSeq"),
                        getIntAttribute(xpp, "QstIndexTot"));

                // Order matters on the shared parser: the title is found first, then the
                // question-level keywords, which stop on the first Resp start tag, and getQstResps
                // starts on that Resp; reordering would make a helper skip the tags it needs.
                question.title = getQuestionTitle(xpp);
                // Depth 5 with exitFlag true collects only Keyword tags at depth 5 and leaves the
                // parser on the first Resp start tag.
                question.extData = findExtData(xpp, 5, true);
                question.resps = getQstResps(xpp);

                break;
            }
            eventType = xpp.next();
        }
        return question;
    }

    private static String getQuestionTitle(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        // Advances to the next Title start tag and returns its Name attribute, not its text; gives
        // "" when no Title follows and null when the Title has no Name.
        String title = "";

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();

            if (eventType == XmlPullParser.START_TAG
                    && "Title".equalsIgnoreCase(name)) {
                title = xpp.getAttributeValue(null, "Name");
                break;
            }
            eventType = xpp.next();
        }
        return title;
    }

    private static List<PKCResp> getQstResps(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        // One PKCResp per Resp start tag until the Question end tag; findExtData runs inside each
        // Resp and stops on the end of its Keywords or the Resp itself, and the loop resumes from
        // there.
        List<PKCResp> resps = new ArrayList<PKCResp>();

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();

            if (eventType == XmlPullParser.START_TAG
                    && "Resp".equalsIgnoreCase(name)) {
                // Java evaluates arguments left to right, so every attribute is read while the
                // parser is still on the Resp start tag, before findExtData, the last argument,
                // moves it.
                PKCResp resp = new PKCResp(
                        getIntAttribute(xpp, "respNo"),
                        getIntAttribute(xpp, "Branch"),
                        xpp.getAttributeValue(null, "BranchReturn"),
                        xpp.getAttributeValue(null, "Emergent"),
                        getIntAttribute(xpp, "EntNo"),
                        getIntAttribute(xpp, "Finding"),
                        getIntAttribute(xpp, "FndChecksum"),
                        getIntAttribute(xpp, "FvalType"),
                        getIntAttribute(xpp, "FvalUnit"),
                        xpp.getAttributeValue(null, "FvalUnitSel"),
                        xpp.getAttributeValue(null, "Mmp"),
                        xpp.getAttributeValue(null, "Name"),
                        getIntAttribute(xpp, "Prog"),
                        xpp.getAttributeValue(null, "Provider"),
                        findExtData(xpp, 6, false));

                resps.add(resp);
            } else if (eventType == XmlPullParser.END_TAG
                    && "Question".equalsIgnoreCase(name)) {
                break;
            }
            eventType = xpp.next();
        }
        return resps;
    }

    /*
    * The arguments to controle the exit condition, to be able to use the same method
    * in Question and Question Resp objects.*/
    private static List<Map<String, String>> findExtData(XmlPullParser xpp, int level,
                                                         boolean exitFlag)
            throws XmlPullParserException, IOException {
        // Each Keyword at exactly the given depth yields a map with keys Name and Parameters,
        // whose values are null when the attribute is missing; Keyword tags at other depths are
        // ignored.
        List<Map<String, String>> extData = new ArrayList<Map<String, String>>();

        // Stops on a Keywords or Resp end tag, or, when exitFlag is true, on a Resp start tag,
        // leaving the parser on the stopping event.
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();

            if (eventType == XmlPullParser.START_TAG
                    && xpp.getDepth() == level && "Keyword".equalsIgnoreCase(name)) {
                String keyname = xpp.getAttributeValue(null, "Name");
                String keyparam = xpp.getAttributeValue(null, "Parameters");

                Map<String, String> keywords = new HashMap<String, String>();
                keywords.put("Name", keyname);
                keywords.put("Parameters", keyparam);

                if (!keywords.isEmpty())
                    extData.add(keywords);

            } else if ((eventType == XmlPullParser.END_TAG
                    && ("Keywords".equalsIgnoreCase(name) || "Resp".equalsIgnoreCase(name)))
                    || (eventType == XmlPullParser.START_TAG
                    && "Resp".equalsIgnoreCase(name) && exitFlag))
                break;

            eventType = xpp.next();
        }
        return extData;
    }

    private static List<Map<String, List<Answer>>> parseFndCat(XmlPullParser xpp)
            throws XmlPullParserException, ParseException, IOException {
        // Scans to the end of the document and adds one single-entry map per FndCat, keyed by its
        // Name and holding the Answers of the FndInfo tags inside, e.g. a FndCat named A with two
        // FndInfo gives [{A: [ans1, ans2]}].
        List<Map<String, List<Answer>>> result = new ArrayList<Map<String, List<Answer>>>();
        List<Answer> catAnswers = null;
        String sequenceName = null;

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // A fresh map is made on every event but only kept when a FndCat end tag is reached.
            Map<String, List<Answer>> catFindings = new HashMap<String, List<Answer>>();

            String name = xpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("FndCat".equalsIgnoreCase(name)) {
                    sequenceName = xpp.getAttributeValue(null, "Name");
                    catAnswers = new ArrayList<Answer>();
                }
                // FndInfo before the first FndCat is skipped because catAnswers is still null; a
                // FndInfo without EntNo adds a null element.
                if (catAnswers != null && "FndInfo".equalsIgnoreCase(name)) {
                    catAnswers.add(parseFndInfo(xpp));
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && "FndCat".equalsIgnoreCase(name)) {
                catFindings.put(sequenceName, catAnswers);
                result.add(catFindings);
            }
            eventType = xpp.next();
        }

        return result;
    }

    private static Map<String, Answer> parseFinding(XmlPullParser xpp)
            throws XmlPullParserException, ParseException, IOException {
        // Answers are keyed by entNo, so a later FndInfo with the same EntNo replaces the earlier
        // one; FndInfo without EntNo yields null and is left out.
        Map<String, Answer> result = new HashMap<String, Answer>();

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("FndInfo".equalsIgnoreCase(name)) {
                    Answer ans = parseFndInfo(xpp);
                    if (ans != null) {
                        result.put(ans.entNo, ans);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && "Finding".equalsIgnoreCase(name)) {
                break;
            }
            eventType = xpp.next();
        }

        return result;
    }


    /**
     * This method will parse FndInfo in the responses (records)
     */
    @SuppressLint("SimpleDateFormat")
    private static Answer parseFndInfo(XmlPullParser xpp)
            throws XmlPullParserException, ParseException, IOException {
        // Builds one Answer from a FndInfo subtree, starting on its start tag and stopping on its
        // end tag; afterwards value and EntNo decide the final text.
        Answer ans = null;
        String value = null;
        String entNo = null;

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("FndInfo".equalsIgnoreCase(name)) {
                    entNo = xpp.getAttributeValue(null, "EntNo");
                    value = xpp.getAttributeValue(null, "Value");

                    // No Answer is built without EntNo: one next() moves past the start tag and
                    // null is returned, leaving the rest of the subtree to the caller's loop.
                    if (entNo == null) {
                        xpp.next();
                        return null;
                    }
                    ans = new Answer(entNo);
                } else if ("Text".equalsIgnoreCase(name)) {
                    // ans.text is assigned through the observable-properties aspect
                    String text = xpp.nextText();
                    // The advice receives the answer, the new text, a closure whose run calls
                    // setTextBody0 to make the assignment, and the matching join point;
                    // description is then copied from ans.text after the advice returns.
                    ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(ans, text, new AnswerTextClosure1(new Object[]{ans, text}), textSetJoinPoint0);
                    ans.description = ans.text;
                } else if ("FndTxt".equalsIgnoreCase(name)) {
                    String text = xpp.nextText();
                    // A FndTxt child replaces the text but leaves description as set by any
                    // earlier Text child.
                    ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(ans, text, new AnswerTextClosure3(new Object[]{ans, text}), textSetJoinPoint1);
                } else if ("FndValue".equalsIgnoreCase(name)) {
                    // FndValue sets the unit and value type; its FValValue replaces the Value
                    // attribute captured from the FndInfo tag and is unescaped, so the last one
                    // seen wins.
                    ans.unit = xpp.getAttributeValue(null, "FValUnit");
                    ans.answerValType = AnswerValueType.fromInt(getIntAttribute(xpp, "FValType"));
                    value = xpp.getAttributeValue(null, "FValValue");
                    value = unescapeXMLCharacters(value);
                } else if ("Keyword".equalsIgnoreCase(name)) {
                    String parameters = xpp.getAttributeValue(null, "Parameters");
                    if (!StringHelper.isNullOrEmpty(parameters)) {
                        // With at least one comma, the unit becomes the last space-separated word
                        // before the first comma, e.g. "range in cm,1,10" gives "cm"; without a
                        // comma the unit is left as it was.
                        String[] components = parameters.split(",");
                        if (components.length > 1) {
                            String[] subComponents = components[0].split(" ");
                            ans.unit = subComponents[subComponents.length - 1];
                        }
                    }

                    ans.keywordName = xpp.getAttributeValue(null, "Name");
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && "FndInfo".equalsIgnoreCase(name)) {
                break;
            }
            eventType = xpp.next();
        }

        // A non-empty value overrides any Text or FndTxt content; otherwise the text is kept but
        // description is cleared to "".
        if (!StringHelper.isNullOrEmpty(value)) {
            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(ans, value, new AnswerTextClosure5(new Object[]{ans, value}), textSetJoinPoint2);
        } else {
            ans.description = "";
        }

        // EntNo 31314 is treated as a date: text in MM/dd/yyyy is reparsed and rewritten as full
        // month name, two-digit day and four-digit year, using the default locale; text not
        // matching the input pattern throws ParseException, which parseElement records.
        if (entNo != null && entNo.equalsIgnoreCase("31314")) {

            SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy");
            Date dateObj = curFormater.parse(ans.text);
            SimpleDateFormat postFormater = new SimpleDateFormat("MMMM dd, yyyy");
            String newDateStr = postFormater.format(dateObj);

            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(ans, newDateStr, new AnswerTextClosure7(new Object[]{ans, newDateStr}), textSetJoinPoint3);
        } else if (entNo != null && entNo.equalsIgnoreCase("16645")) {
            // The height comes either in inches or as decimal feet.
            // Convert it to the number of feet and inches to display.
            //
            // Ex 65 inches = 5' 5". 1.5 feet = 1' 6"
            if (ans.text.contains(" inches")) {
                // Expects "<integer> inches"; integer division splits it, e.g. 70 inches gives
                // 70/12 = 5 and 70 - 60 = 10, so "5 ft. 10 in.".
                int result = Integer.parseInt(ans.text.replace(" inches", ""));
                int ft = result / 12;
                int inches = result - (ft * 12);
                value = String.format(Locale.US, "%d ft. %d in.", ft, inches);
                ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(ans, value, new AnswerTextClosure9(new Object[]{ans, value}), textSetJoinPoint4);
            } else {
                // Any other text is read as decimal feet after removing " feet", and the fraction
                // is truncated to whole inches: 5.9 gives 0.9 * 12 = 10.8, so "5 ft. 10 in.".
                double result = Double.parseDouble(ans.text.replace(" feet", ""));
                int ft = (int) result;
                int inches = (int) ((result - ft) * 12);
                value = String.format(Locale.US, "%d ft. %d in.", ft, inches);
                ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(ans, value, new AnswerTextClosure11(new Object[]{ans, value}), textSetJoinPoint5);
            }
        } else {
            // Other entries append the unit after a space, e.g. text "98.6" with unit "F" becomes
            // "98.6 F".
            if (ans.unit != null) {
                value = String.format("%s %s", ans.text, ans.unit);
            } else {
                value = ans.text;
            }
            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(ans, value, new AnswerTextClosure13(new Object[]{ans, value}), textSetJoinPoint6);
        }

        return ans;
    }

    // Bodies of the Answer.text assignments, run by the closures.
    static void setTextBody0(Answer answer, String text) {
        // Each setTextBodyN is invoked by the closure numbered N+1, e.g. setTextBody0 by
        // AnswerTextClosure1 and setTextBody12 by AnswerTextClosure13; package-private access lets
        // those closure classes in this package call them.
        answer.text = text;
    }

    static void setTextBody2(Answer answer, String text) {
        answer.text = text;
    }

    static void setTextBody4(Answer answer, String text) {
        answer.text = text;
    }

    static void setTextBody6(Answer answer, String text) {
        answer.text = text;
    }

    static void setTextBody8(Answer answer, String text) {
        answer.text = text;
    }

    static void setTextBody10(Answer answer, String text) {
        answer.text = text;
    }

    static void setTextBody12(Answer answer, String text) {
        answer.text = text;
    }

    // Converts escaped character references that are still present in an attribute value.
    private static String unescapeXMLCharacters(String string) {
        // Null in gives null out. "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather
        // than "<".
        if (string == null)
            return null;


        string = string.replace("&quot;", "\"");
        string = string.replace("&#x27;", "'");
        string = string.replace("&#x39;", "'");
        string = string.replace("&#x92;", "'");
        string = string.replace("&#x96;", "'");
        string = string.replace("&gt;", ">");
        string = string.replace("&lt;", "<");
        string = string.replace("&amp;", "&");

        return string;
    }

    private static ArrayList<ResultCategory> parsePoptCat(XmlPullParser xpp, String xmlDoc)
            throws XmlPullParserException, IOException {
        // Stays null until the first PoptInfo is seen, so PoptCat elements without any PoptInfo
        // give null rather than an empty list.
        ArrayList<ResultCategory> result = null;
        // Shared by every parsePoptInfo call in this pass and keyed by EntNo, so a cause met
        // again, even in another category, is merged into the first Result instead of becoming a
        // second one.
        Map<String, Result> dict = new HashMap<String, Result>();
        Map<String, ResultCategory> categories = new HashMap<String, ResultCategory>();

        ArrayList<Result> causesPointer = null;
        String categoryName = null;
        ResultCategory causeCategory = null;
        // Reset on every PoptCat: "Common Causes" gives GENERAL and "Less Common Causes" gives
        // LESS_COMMON by exact, case-sensitive equals; anything else, including a missing name,
        // gives OTHER.
        CauseType type = CauseType.NONE;

        //start index in xmlDoc from which the next PoptInfo of the current category is searched
        int catNamePoptInfoStartIndex = 0;

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if ("PoptCat".equalsIgnoreCase(name)) {
                    categoryName = xpp.getAttributeValue(null, "Name");
                    // A repeated category name reuses the same ResultCategory object and so
                    // appends to its results list.
                    causeCategory = categories.get(categoryName);
                    if (causeCategory == null) {
                        causeCategory = new ResultCategory(categoryName);
                        categories.put(categoryName, causeCategory);
                    }
                    causesPointer = causeCategory.results;

                    // categories
                    if ("Common Causes".equals(categoryName)) {
                        type = CauseType.GENERAL;
                    } else if ("Less Common Causes".equals(categoryName)) {
                        type = CauseType.LESS_COMMON;
                    } else {
                        type = CauseType.OTHER;
                    }

                    //Move index to this PoptCat's own name for each trip though PoptCat loop
                    if (categoryName != null) {
                        // Finds the next "<PoptCat" at or after the current index, then the
                        // category name after it, so the string search keeps pace with the parser
                        // even if the same name appears earlier in the text.
                        catNamePoptInfoStartIndex = xmlDoc.indexOf(categoryName, xmlDoc.indexOf("<PoptCat", catNamePoptInfoStartIndex));
                    }
                }
                if ("PoptInfo".equalsIgnoreCase(name)) {

                    // The first PoptInfo of a category is searched from where the category name
                    // was found after its PoptCat tag.
                    if (catNamePoptInfoStartIndex == 0 && categoryName != null) {
                        catNamePoptInfoStartIndex = xmlDoc.indexOf(categoryName);
                    }

                    // Takes the raw text from this "<PoptInfo" up to, but not including, its
                    // "</PoptInfo>"; managementTopicDisplay rereads this slice with its own
                    // parser.
                    int catPoptInfoStartIndex = xmlDoc.indexOf("<PoptInfo", catNamePoptInfoStartIndex);
                    int catPoptInfoEndIndex = xmlDoc.indexOf("</PoptInfo>", catPoptInfoStartIndex);
                    String xmlPoptInfoSubset = xmlDoc.substring(catPoptInfoStartIndex, catPoptInfoEndIndex);

                    // Moving the index to the end mark makes the next PoptInfo search start after
                    // this one.
                    catNamePoptInfoStartIndex = catPoptInfoEndIndex;

                    // parsePoptInfo normally consumes this PoptInfo from the shared parser, so the
                    // outer loop resumes after it.
                    ParsePoptInfoResult ppiResult = parsePoptInfo(xpp, categoryName, dict, type,
                            causeCategory, xmlPoptInfoSubset);
                    if (categoryName != null) {
                        // Overwritten by each PoptInfo, so the category ends with the last one's
                        // flag; contains keeps a cause taken from dict from being listed twice in
                        // the same category.
                        causeCategory.isOverviewInMgmt = ppiResult.isOverviewInMgmt;
                        if (!causesPointer.contains(ppiResult.cause))
                            causesPointer.add(ppiResult.cause);
                    }
                    if (result == null) {
                        result = new ArrayList<ResultCategory>();
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // A category is appended on its end tag only once some PoptInfo has created
                // result; categories that close before the first PoptInfo are dropped.
                if ("PoptCat".equalsIgnoreCase(name)) {
                    if (result != null) {
                        result.add(causeCategory);

                    }
                } else if ("Coupler".equalsIgnoreCase(name)) {
                    // A Coupler end tag ends the whole pass.
                    break;
                }
            }
            eventType = xpp.next();
        }
        return result;
    }


    private static ParsePoptInfoResult parsePoptInfo(XmlPullParser poptInfoXpp, String categoryName, Map<String, Result> dict,
                                                     CauseType type, ResultCategory causeCategory, String poptInfoDoc)
            throws XmlPullParserException, IOException {
        // Starts on a PoptInfo start tag, reads its attributes, hands the body to the diagnostic
        // or management handler by RelType, then wraps the gathered sections into a Result stored
        // in dict under EntNo.
        List<ResultDetailSection> causeDetailHeaders = new ArrayList<ResultDetailSection>();
        Map<String, String> refDict = new HashMap<String, String>();
        List<Reference> refArray = new ArrayList<Reference>();
        String entNo = null;
        String recNo = null;
        int foundSymptoms = 0;
        int totalSymptoms = 0;
        String mmPlinkId = null;

        List<ResultDetail> overviewDetails = new ArrayList<ResultDetail>();
        List<ResultDetail> learnMoreDetails = new ArrayList<ResultDetail>();
        List<ResultDetail> treatmentDetails = new ArrayList<ResultDetail>();
        List<ResultDetail> causeDetails = new ArrayList<ResultDetail>();


        String title = null;

        String relType = null;
        ParsePoptInfo poptInfo = null;
        ParsePoptInfoResult ppiResult = null;
        int eventType = poptInfoXpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = poptInfoXpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("PoptInfo".equalsIgnoreCase(name)) {
                    entNo = poptInfoXpp.getAttributeValue(null, "EntNo");
                    recNo = poptInfoXpp.getAttributeValue(null, "RecNo");
                    foundSymptoms = getIntAttribute(poptInfoXpp, "FndObs");
                    totalSymptoms = getIntAttribute(poptInfoXpp, "FndTot");
                    mmPlinkId = poptInfoXpp.getAttributeValue(null, "Mmp");

                    relType = poptInfoXpp.getAttributeValue(null, "RelType");
                    title = poptInfoXpp.getAttributeValue(null, "Name");

                    ppiResult = new ParsePoptInfoResult(entNo);
                    poptInfo = new ParsePoptInfo(causeDetailHeaders, refDict, refArray, "", relType, overviewDetails, learnMoreDetails, causeDetails, treatmentDetails);

                    // signal overview in management logic control variable
                    boolean isOverviewInMgmt = false;
                    // True only for a category named Basics or Overview in any case with RelType
                    // Pro or Con; only managementTopicDisplay acts on it.
                    if ((OVERVIEW_SECTION_IN_MGMT_KEYWORD.equalsIgnoreCase(categoryName) || OVERVIEW_KEYWORD.equalsIgnoreCase(categoryName))
                            && ("Pro".equalsIgnoreCase(relType) || "Con".equalsIgnoreCase(relType))) {
                        isOverviewInMgmt = true;
                    }

                    ppiResult.isOverviewInMgmt = isOverviewInMgmt;
                    Result cause = dict.get(entNo);
                    // When this EntNo was parsed before, its reference sections seed refArray and
                    // refDictionary so citation numbers carry on, e.g. with two references already
                    // known a new LitCit gets number 3.
                    if (cause != null) {
                        for (ResultDetailSection header : cause.sections) {
                            //Collect all the reference so far
                            if (header.type == ResultDetailSectionType.REFERENCE) {
                                poptInfo.refArray.addAll(header.refContents);
                            }

                            //Map the reference number to the knet number
                            for (Reference ref : poptInfo.refArray) {
                                String knetNumID = ref.knetNumID;
                                poptInfo.refDictionary.put(knetNumID, ref.referenceNumID);
                            }
                        }
                    }

                    // Evid or Risk goes to diagnosticPoptInfo and Pro or Con to
                    // managementTopicDisplay; any other or missing RelType parses no body and
                    // leaves the parser on the PoptInfo start tag.
                    if (!StringHelper.isNullOrEmpty(relType)) {
                        if ("Evid".equalsIgnoreCase(relType) || "Risk".equalsIgnoreCase(relType)) {
                            poptInfo = diagnosticPoptInfo(poptInfoXpp, isOverviewInMgmt, poptInfo, poptInfoDoc);
                        } else if ("Pro".equalsIgnoreCase(relType) || "Con".equalsIgnoreCase(relType)) {
                            poptInfo = managementTopicDisplay(poptInfoXpp, isOverviewInMgmt, poptInfo, poptInfoDoc);
                        }
                    }

                    // Only the first PoptInfo start tag is handled per call.
                    break;
                }
            }
            eventType = poptInfoXpp.next();
        }

        // Appended after the handler's own sections in the order References, Additional Details,
        // Treatment, each only when it has content.
        if (poptInfo != null && !poptInfo.refArray.isEmpty()) {
            ResultDetailSection refSection = new ResultDetailSection("References");
            refSection.type = ResultDetailSectionType.REFERENCE;
            refSection.refContents = poptInfo.refArray;
            poptInfo.causeDetailHeaders.add(refSection);
        }

        if (poptInfo != null && !poptInfo.learnMoreDetails.isEmpty()) {
            ResultDetailSection learnMore = new ResultDetailSection("Additional Details");
            learnMore.type = ResultDetailSectionType.LEARN_MORE;
            learnMore.details = poptInfo.learnMoreDetails;
            poptInfo.causeDetailHeaders.add(learnMore);
        }

        if (poptInfo != null && !poptInfo.treatmentDetails.isEmpty()) {
            ResultDetailSection topicTreatments = new ResultDetailSection("Treatment");
            topicTreatments.type = ResultDetailSectionType.TREATMENTS;
            topicTreatments.details = poptInfo.treatmentDetails;
            poptInfo.causeDetailHeaders.add(topicTreatments);
        }

        Result cause = dict.get(entNo);

        // A new EntNo yields a Result holding every gathered section; for a known EntNo each
        // non-reference section is merged into every existing section of the same type, while new
        // section types not in the existing Result are not added.
        if (cause == null) {
            cause = new Result(title, poptInfo.emergency, entNo, recNo, foundSymptoms, totalSymptoms, mmPlinkId, type);
            cause.sections = poptInfo.causeDetailHeaders;
            dict.put(entNo, cause);
        } else {
            // merge the new sections into the already parsed cause
            for (ResultDetailSection header : poptInfo.causeDetailHeaders) {
                if (header.type != ResultDetailSectionType.REFERENCE) {
                    for (ResultDetailSection causeDetailHeader : cause.sections) {
                        if (causeDetailHeader.type == header.type) {
                            mergeHeaders(header, causeDetailHeader);
                        }
                    }
                }
            }
        }

        if (ppiResult != null) {
            ppiResult.cause = cause;
        }

        return ppiResult;

    }

    // Parses MmPres: its RecNo and Url attributes.
    private static Map<String, String> parseMmPres(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Runs to the end of the document, so with several MmPres tags the map ends with the last
        // one's RecNo and Url; either value is null when its attribute is missing.
        int eventType = xpp.getEventType();
        Map<String, String> mmPresMap = new HashMap<String, String>();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if ("MmPres".equalsIgnoreCase(name)) {
                    String recNo = xpp.getAttributeValue(null, "RecNo");
                    String url = xpp.getAttributeValue(null, "Url");
                    mmPresMap.put("RecNo", recNo);
                    mmPresMap.put("Url", url);
                }
            }
            eventType = xpp.next();
        }
        return mmPresMap;
    }


    // this method will parse CplList: each Coupler becomes the no-guidance topic (CplNo 156),
    // an info card (Category bit 1, CplNo 601-649), a diagnostic topic (Category bit 1)
    // or a management topic (Category bit 2)
    private static GetTopicsResult parseCplList(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        // Scans every Coupler to the end of the document and files each into one of the result's
        // lists or its single no-guidance field, so a later CplNo 156 replaces an earlier one.
        GetTopicsResult topic = new GetTopicsResult();

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("Coupler".equalsIgnoreCase(name)) {
                    int category = getIntAttribute(xpp, "Category");
                    int cplNo = getIntAttribute(xpp, "CplNo");
                    String revision = xpp.getAttributeValue(null, "Revision");
                    String sTopic = xpp.getAttributeValue(null, "STopic");

                    String topicName = xpp.getAttributeValue(null, "Topic");
                    if (156 == cplNo) {
                        Topic noGuideTopic = new Topic();
                        noGuideTopic.coupleInfo = new Coupler(cplNo, topicName, sTopic, revision, 0);
                        noGuideTopic.type = TopicType.NO_GUIDANCE;
                        noGuideTopic.topicId = String.valueOf(cplNo);
                        noGuideTopic.infocardID = "";
                        noGuideTopic.topicName = topicName;
                        noGuideTopic.topicCategory = "Generic";
                        noGuideTopic.topicRev = revision;
                        topic.currentProblemHistoryNoGuidanceTopic = noGuideTopic;

                    } else {
                        // Bit 1 is tested before bit 2, so Category 3 becomes diagnostic or info
                        // card, never management; a missing Category reads as -1, which has every
                        // bit set and so takes this branch.
                        if ((category & 1) != 0) {

                            // Removes " Diagnosis" wherever it occurs, e.g. "Headache Diagnosis"
                            // becomes "Headache".
                            topicName = topicName.replace(" Diagnosis", "");

                            Topic coupleDiag = new Topic();
                            coupleDiag.coupleInfo = new Coupler(cplNo, topicName, sTopic, revision, 0);
                            coupleDiag.topicId = String.valueOf(cplNo);
                            coupleDiag.infocardID = "";
                            coupleDiag.topicName = topicName;
                            coupleDiag.topicRev = revision;

                            if (cplNo > 600 && cplNo < 650) {
                                coupleDiag.type = TopicType.INFO_CARD;
                                coupleDiag.topicCategory = "InfoCard";
                                topic.infocardTopics.add(coupleDiag);

                            } else {
                                coupleDiag.type = TopicType.DIAGNOSTIC;
                                coupleDiag.topicCategory = "Dx";
                                topic.diagnosticTopics.add(coupleDiag);
                            }
                        } else if ((category & 2) != 0) {

                            Topic coupleMgt = new Topic();
                            coupleMgt.coupleInfo = new Coupler(cplNo, topicName, sTopic, revision, 0);
                            coupleMgt.type = TopicType.MANAGEMENT;
                            coupleMgt.topicId = String.valueOf(cplNo);
                            coupleMgt.infocardID = "";
                            coupleMgt.topicName = topicName;
                            coupleMgt.topicCategory = "Mgt";
                            coupleMgt.topicRev = revision;
                            topic.managementTopics.add(coupleMgt);
                        }
                    }
                }
            }
            eventType = xpp.next();
        }
        return topic;
    }

    /**
     * this method will parse PoptCmt: its comment titles and their CmtInfo entries
     */

    private static ParsePoptInfo parsePoptCmt(XmlPullParser xpp, ParsePoptInfo poptInfo)
            throws XmlPullParserException, IOException {
        // Reads CmtTitle and CmtInfo pairs: each title, with "---" turned into a bullet, names the
        // CmtInfo entries after it, until a PoptCmt, FndInfo, CmtList or PlanOptInfo end tag.
        int eventType = xpp.getEventType();
        String title = "";
        boolean callParseCmtInfo = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("CmtTitle".equalsIgnoreCase(name)) {
                    //gets the next text value if and only if the current event is START_TAG or TEXT or ENTITY_REF.
                    title = xpp.nextText();
                    if (title != null)
                    {
                        title = title.replaceAll("---", "•");
                    }
                    callParseCmtInfo = false;
                } else if ("CmtInfo".equalsIgnoreCase(name)) {
                    poptInfo = parseCmtInfo(xpp, poptInfo, title);

                    //parseCmtInfo stops on a CmtTitle start tag; handle that tag without advancing the parser
                    if ("CmtTitle".equalsIgnoreCase(xpp.getName())) {
                        callParseCmtInfo = true;
                    }
                }
            }

            if (eventType == XmlPullParser.END_TAG) {
                if ("PoptCmt".equalsIgnoreCase(name)
                        || "FndInfo".equalsIgnoreCase(name)
                        || "CmtList".equalsIgnoreCase(name)
                        || "PlanOptInfo".equalsIgnoreCase(name)) {
                    break;
                }
            }

            // When parseCmtInfo stopped on a CmtTitle start tag, next() is skipped; eventType
            // still holds START_TAG from the CmtInfo, which matches the CmtTitle the parser now
            // sits on, so the next iteration reads that title.
            if (!callParseCmtInfo)
                eventType = xpp.next();
        }

        return poptInfo;
    }

    private static ParsePoptInfo parseCmtInfo(XmlPullParser xpp,
                                              ParsePoptInfo poptInfo, String title)
            throws XmlPullParserException, IOException {
        // Gathers Text and LitCit pairs from the CmtInfo elements at the parser's position until a
        // CmtList end tag or the next CmtTitle start tag, then files them as one ResultDetail
        // under the given title.
        int eventType = xpp.getEventType();
        boolean isTopicOverview = false;
        boolean isTopicTreatments = false;
        ArrayList<ResultDetailDescription> descriptions = null;
        String concatRefsForDescription = null;
        String description = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();
            if (eventType == XmlPullParser.END_TAG) {
                if ("CmtInfo".equalsIgnoreCase(name)) {

                    // One description per CmtInfo end tag, pairing the latest Text with the latest
                    // reference string; the loop continues so following CmtInfo elements join the
                    // same detail.
                    ResultDetailDescription desc = new ResultDetailDescription(description, concatRefsForDescription);
                    if (descriptions == null) {
                        descriptions = new ArrayList<ResultDetailDescription>();
                    }
                    descriptions.add(desc);
                } else if ("CmtList".equalsIgnoreCase(name)) {
                    break;
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                if ("LitCit".equalsIgnoreCase(name)) {
                    // Citations are numbered only when both the dictionary and the list exist;
                    // otherwise the LitCit is skipped and its children are walked by this loop.
                    if (poptInfo.refDictionary != null && poptInfo.refArray != null) {
                        concatRefsForDescription = parseLitCit(xpp, poptInfo);
                    }
                } else if ("CmtTitle".equalsIgnoreCase(name)) {
                    break;
                } else if ("Text".equalsIgnoreCase(name)) {
                    // Steps once into the Text element and takes the content only if that event is
                    // TEXT, so an empty Text leaves description unchanged.
                    eventType = xpp.next();
                    if (eventType == XmlPullParser.TEXT) {
                        description = xpp.getText();
                        if (description != null)
                        {
                            description = description.replaceAll("---", "•");
                        }
                    }
                } else if ("Keyword".equalsIgnoreCase(name)) {
                    String attribute = xpp.getAttributeValue(null, "Name");
                    // The flags persist for the whole group, and Overview wins over Treatment
                    // because the filing below tests it first.
                    if (OVERVIEW_KEYWORD.equalsIgnoreCase(attribute)) {
                        isTopicOverview = true;
                    } else if (TREATMENTS_KEYWORD.equalsIgnoreCase(attribute)) {
                        isTopicTreatments = true;
                    }
                }
            }
            eventType = xpp.next();
        }

        // Created even when no CmtInfo closed, in which case descriptions is null.
        ResultDetail causeDetail = new ResultDetail(title, descriptions);

        if (isTopicOverview) {
            poptInfo.overviewDetails.add(causeDetail);
        } else if (isTopicTreatments) {
            poptInfo.treatmentDetails.add(causeDetail);
        } else {
            poptInfo.learnMoreDetails.add(causeDetail);
        }

        // Also appended to causeDetailDescriptions, which parseResultFndInfo copies into its own
        // detail and then clears.
        if (descriptions != null && !descriptions.isEmpty()) {
            poptInfo.causeDetailDescriptions.addAll(descriptions);
        }
        return poptInfo;
    }

    private static String parseLitCit(XmlPullParser xpp, ParsePoptInfo poptCmtResult)
            throws XmlPullParserException, IOException {
        // Walks the LitCit tags up to the LitCitList end tag, gives each KnetNumD a number shared
        // through refDictionary, and returns the numbers sorted and comma-joined, e.g. citing
        // references 3 and 1 gives "1, 3".
        int eventType = xpp.getEventType();
        List<Reference> referenceNumsArray = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("LitCit".equalsIgnoreCase(name)) {
                    String knetNumId = xpp.getAttributeValue(null, "KnetNumD");

                    String referenceNumID = poptCmtResult.refDictionary.get(knetNumId);
                    if (StringHelper.isNullOrEmpty(referenceNumID)) {
                        // A new number is the dictionary size plus one: with {K1: 1, K2: 2}, an
                        // unseen K9 gets "3" and is appended as refArray index 2, keeping list
                        // position equal to number minus one.
                        int count = poptCmtResult.refDictionary.size();
                        count = count + 1;
                        referenceNumID = String.valueOf(count);
                        poptCmtResult.refDictionary.put(knetNumId, referenceNumID);

                        //Add the reference
                        Map<String, String> details = new HashMap<String, String>();
                        int attrCount = xpp.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            String attName = xpp.getAttributeName(i);
                            String attValue = xpp.getAttributeValue(i);
                            // Only attributes with non-empty name and value go into the reference
                            // details.
                            if (!StringHelper.isNullOrEmpty(attName) && !StringHelper.isNullOrEmpty(attValue)) {
                                details.put(attName, attValue);
                            }
                        }

                        String typeString = xpp.getAttributeValue(null, "SourceType");
                        ReferenceSourceType refType;
                        // SourceType is matched case-insensitively; a missing or unknown value
                        // gives OTHER.
                        if ("book".equalsIgnoreCase(typeString)) {
                            refType = ReferenceSourceType.BOOK;
                        } else if ("weburl".equalsIgnoreCase(typeString)) {
                            refType = ReferenceSourceType.URL;
                        } else if ("journal".equalsIgnoreCase(typeString)) {
                            refType = ReferenceSourceType.JOURNAL;
                        } else if ("ephemera".equalsIgnoreCase(typeString)) {
                            refType = ReferenceSourceType.EPHEMERA;
                        } else {
                            refType = ReferenceSourceType.OTHER;
                        }

                        Reference reference = new Reference(referenceNumID, knetNumId, refType, details);
                        poptCmtResult.refArray.add(reference);

                        if (referenceNumsArray == null)
                            referenceNumsArray = new ArrayList<Reference>();
                        referenceNumsArray.add(reference);
                    } else {
                        //Already present. Use the existing
                        if (referenceNumsArray == null)
                            referenceNumsArray = new ArrayList<Reference>();

                        // A known KnetNumD is looked up by position, e.g. number "2" reads
                        // refArray index 1.
                        Reference reference = poptCmtResult.refArray.get(Integer.valueOf(poptCmtResult.refDictionary.get(knetNumId)) - 1);
                        referenceNumsArray.add(reference);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("LitCitList".equalsIgnoreCase(name)) {
                    break;
                }
            }
            eventType = xpp.next();
        }


        if (referenceNumsArray == null)
            referenceNumsArray = new ArrayList<Reference>();

        // Compares numerically, so "10" sorts after "2"; equal strings compare as 0.
        Collections.sort(referenceNumsArray, new Comparator<Reference>() {
            public int compare(Reference r1, Reference r2) {
                return r1.referenceNumID.equals(r2.referenceNumID) ? 0 : Integer.valueOf(r1.referenceNumID) < Integer.valueOf(r2.referenceNumID) ? -1 : 1;
            }
        });

        StringBuilder referenceNums = new StringBuilder();
        for (Reference ref : referenceNumsArray) {
            if (referenceNums.length() == 0)
                referenceNums.append(ref.referenceNumID);
            else
                referenceNums.append(String.format(", %s", ref.referenceNumID));
        }

        return referenceNums.toString();
    }

    /**
     * For management topic use this method to display differentiated topics.
     */
    private static ParsePoptInfo managementTopicDisplay(XmlPullParser xpp, boolean onlyParseOverViewAndLearnMore,
                                                        ParsePoptInfo poptInfo, String poptInfoDoc)
            throws XmlPullParserException, IOException {

        // parseResultFndInfo parses FndContrib only when dictionaryURL equals this value.
        poptInfo.dictionaryURL = "http://www.pkc.com/schema/2012/10/EngDoc/PoptList";
        // First pass on the shared parser: PoptCmt comments and any Emergent keyword, until a
        // PoptCat or PoptInfo end tag.
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("PoptCmt".equalsIgnoreCase(name)) {
                    poptInfo = parsePoptCmt(xpp, poptInfo);
                } else if ("Keyword".equalsIgnoreCase(name)) {

                    String extData = xpp.getAttributeValue(null, "Name");
                    if (null != extData) {
                        // for emergent check
                        if ("Emergent".equalsIgnoreCase(extData)) {
                            poptInfo.emergency = true;
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("PoptCat".equalsIgnoreCase(name) || "PoptInfo".equalsIgnoreCase(name)) {
                    break;
                }
            }
            eventType = xpp.next();
        }

        if (!poptInfo.overviewDetails.isEmpty()) {
            ResultDetailSection overview = new ResultDetailSection("Overview");
            overview.type = ResultDetailSectionType.OVERVIEW;
            overview.details = poptInfo.overviewDetails;
            poptInfo.causeDetailHeaders.add(overview);
        }

        //This is the case for Overview and additionalDetails
        if (onlyParseOverViewAndLearnMore) {
            return poptInfo;
        }


        ArrayList<ResultDetailSection> yourProfileSection = null;

        // The findings are reread from the raw PoptInfo slice with a second parser, since the
        // shared parser has already moved past them.
        XmlPullParser poptCmtXpp = XMLParser.getXMLParser();
        InputStream is = new ByteArrayInputStream(poptInfoDoc.getBytes());
        if (poptCmtXpp != null) {
            poptCmtXpp.setInput(is, null);
        }

        List<ResultDetail> reasonsForResult = new ArrayList<ResultDetail>();
        List<ResultDetail> reasonToBeCautious = new ArrayList<ResultDetail>();

        eventType = poptCmtXpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = poptCmtXpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("FndInfo".equalsIgnoreCase(name)) {
                    String state = poptCmtXpp.getAttributeValue(null, "State");
                    if (!StringHelper.isNullOrEmpty(state) && !StringHelper.isNullOrEmpty(poptInfo.relType)) {
                        // Only findings with State Pos are kept: under Pro they become reasons for
                        // the result, under Con reasons to be cautious; parseResultFndInfo
                        // advances the second parser past each one.
                        if (("Pro".equalsIgnoreCase(poptInfo.relType)) && "Pos".equalsIgnoreCase(state)) {
                            reasonsForResult.add(parseResultFndInfo(poptCmtXpp, poptInfo));
                        } else if ("Con".equalsIgnoreCase(poptInfo.relType) && "Pos".equalsIgnoreCase(state)) {
                            reasonToBeCautious.add(parseResultFndInfo(poptCmtXpp, poptInfo));
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("Findings".equalsIgnoreCase(name)) {
                    break;
                }
            }
            eventType = poptCmtXpp.next();
        }
        if (!reasonsForResult.isEmpty()) {

            ResultDetailSection reasonsForResultCategory = new ResultDetailSection("Reasons for this result:");
            reasonsForResultCategory.type = ResultDetailSectionType.REASONS_RESULT;
            reasonsForResultCategory.details = reasonsForResult;

            yourProfileSection = new ArrayList<ResultDetailSection>();
            yourProfileSection.add(reasonsForResultCategory);
        }

        if (!reasonToBeCautious.isEmpty()) {
            if (null == yourProfileSection)
                yourProfileSection = new ArrayList<ResultDetailSection>();

            ResultDetailSection reasonToBeCarefulCategory = new ResultDetailSection("Reasons to be cautious:");
            reasonToBeCarefulCategory.type = ResultDetailSectionType.REASONS_CAUTIOUS;
            reasonToBeCarefulCategory.details = reasonToBeCautious;
            yourProfileSection.add(reasonToBeCarefulCategory);
        }

        // Added whenever this point is reached, even with no sub-sections, in which case
        // containsSubHeaders is left unset.
        ResultDetailSection yourProfile = new ResultDetailSection("Your Profile");
        yourProfile.type = ResultDetailSectionType.YOUR_PROFILE;

        if (null != yourProfileSection && !yourProfileSection.isEmpty()) {
            yourProfile.containsSubHeaders = true;
            yourProfile.causeDetailHeaderContents = yourProfileSection;
        }

        poptInfo.causeDetailHeaders.add(yourProfile);

        return poptInfo;
    }

    /**
     * For diagnostic topic use this method to display differentiated topics.
     */
    private static ParsePoptInfo diagnosticPoptInfo(XmlPullParser xpp,
                                                    boolean onlyParseOverViewAndLearnMore, ParsePoptInfo poptInfo, String poptInfoDoc)
            throws XmlPullParserException, IOException {

        poptInfo.dictionaryURL = "http://www.pkc.com/schema/2012/10/EngDoc/PoptList";
        List<ResultDetail> causeDetailsMatched = new ArrayList<ResultDetail>();
        List<ResultDetail> causeDetailsNoMatched = new ArrayList<ResultDetail>();
        List<ResultDetail> causeDetailsDoctor = new ArrayList<ResultDetail>();
        List<ResultDetail> causeDetailsPlanOptInfo = new ArrayList<ResultDetail>();
        int eventType = xpp.getEventType();
        // Single pass on the shared parser until the PoptInfo end tag; findings with no State or a
        // state other than Pos or Neg are not parsed as details, so this loop walks their child
        // tags.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                // for match and not-match check
                if ("FndInfo".equalsIgnoreCase(name)) {
                    String fndInfoProvider = xpp.getAttributeValue(null, "Provider");

                    // Overwritten by each FndInfo so parseMmp and parseContribFinding, called
                    // through parseResultFndInfo, see the state of the finding being parsed.
                    poptInfo.state = xpp.getAttributeValue(null, "State");
                    if (!StringHelper.isNullOrEmpty(poptInfo.state)) {
                        if ("Pos".equalsIgnoreCase(poptInfo.state)) {
                            // Pos goes to matched; Neg with Provider Yes goes to the doctor list;
                            // any other Neg goes to not matched.
                            causeDetailsMatched.add(parseResultFndInfo(xpp, poptInfo));
                        } else if ("Neg".equalsIgnoreCase(poptInfo.state)) {
                            if (!StringHelper.isNullOrEmpty(fndInfoProvider) && "Yes".equalsIgnoreCase(fndInfoProvider)) {
                                causeDetailsDoctor.add(parseResultFndInfo(xpp, poptInfo));
                            } else {
                                causeDetailsNoMatched.add(parseResultFndInfo(xpp, poptInfo));
                            }
                        }
                    }
                } else if ("PlanOptInfo".equalsIgnoreCase(name)) {
                    causeDetailsPlanOptInfo.add(parseResultFndInfo(xpp, poptInfo));
                } else if ("PoptCmt".equalsIgnoreCase(name)) {
                    poptInfo = parsePoptCmt(xpp, poptInfo);
                } else if ("Keyword".equalsIgnoreCase(name)) {
                    String extData = xpp.getAttributeValue(null, "Name");
                    if (null != extData) {
                        // for emergent check
                        if ("Emergent".equalsIgnoreCase(extData)) {
                            poptInfo.emergency = true;
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("PoptInfo".equalsIgnoreCase(name)) {
                    break;
                }
            }
            eventType = xpp.next();
        }

        if (!poptInfo.overviewDetails.isEmpty()) {
            ResultDetailSection overview = new ResultDetailSection("Overview");
            overview.type = ResultDetailSectionType.OVERVIEW;
            overview.details = poptInfo.overviewDetails;
            poptInfo.causeDetailHeaders.add(overview);
        }


        // Sub-sections are added in the fixed order matched, not matched, doctor; the doctor list
        // also uses the NON_MATCH type.
        ArrayList<ResultDetailSection> symptoms = null;
        if (!causeDetailsMatched.isEmpty()) {
            ResultDetailSection actionPlanCategoryMatched = new ResultDetailSection("Your symptoms that match this condition");
            actionPlanCategoryMatched.type = ResultDetailSectionType.MATCH;
            actionPlanCategoryMatched.details = causeDetailsMatched;
            symptoms = new ArrayList<ResultDetailSection>();
            symptoms.add(actionPlanCategoryMatched);
        }

        if (!causeDetailsNoMatched.isEmpty()) {
            if (null == symptoms) symptoms = new ArrayList<ResultDetailSection>();

            ResultDetailSection actionPlanCategoryNotMatched = new ResultDetailSection("Symptoms you said you don't have");
            actionPlanCategoryNotMatched.type = ResultDetailSectionType.NON_MATCH;
            actionPlanCategoryNotMatched.details = causeDetailsNoMatched;
            symptoms.add(actionPlanCategoryNotMatched);
        }

        if (!causeDetailsDoctor.isEmpty()) {
            if (null == symptoms) symptoms = new ArrayList<ResultDetailSection>();

            ResultDetailSection doctorActionPlanresultList = new ResultDetailSection("Your doctor may also check for");
            doctorActionPlanresultList.type = ResultDetailSectionType.NON_MATCH;
            doctorActionPlanresultList.details = causeDetailsDoctor;
            symptoms.add(doctorActionPlanresultList);
        }

        if (!causeDetailsPlanOptInfo.isEmpty()) {
            // Tests and Exams goes into the top-level headers after Overview and before Symptoms.
            ResultDetailSection nextSteps = new ResultDetailSection("Tests and Exams");
            nextSteps.type = ResultDetailSectionType.ACTION_PLAN;
            nextSteps.details = causeDetailsPlanOptInfo;
            poptInfo.causeDetailHeaders.add(nextSteps);
        }

        // Added even when all three lists are empty, with null contents.
        ResultDetailSection symptomsSection = new ResultDetailSection("Symptoms");
        symptomsSection.type = ResultDetailSectionType.SYMPTOMS;
        symptomsSection.causeDetailHeaderContents = symptoms;

        poptInfo.causeDetailHeaders.add(symptomsSection);
        return poptInfo;
    }


    /**
     * This method will parse an FndInfo items
     * possible elements: FndInfo, Text, CmtInfo, LitCit, FndContrib
     */
    private static ResultDetail parseResultFndInfo(XmlPullParser xpp, ParsePoptInfo poptInfo)
            throws XmlPullParserException, IOException {
        // Builds one ResultDetail from the FndInfo or PlanOptInfo at the parser's position,
        // reading until that element ends or a PlanOptCat, FndPres or FndAbs end tag; a CmtInfo
        // child ends the scan early after parsePoptCmt consumes the comments.
        int eventType = xpp.getEventType();
        String causeDetailTitle = null;
        String fndInfoValue = null;
        String concatRefsForDescription = null;
        String fndInfoNote = null;
        String linkID = null;
        List<ContribFinding> contribFindings = new ArrayList<ContribFinding>();

        // Cleared first so only descriptions from this finding's own CmtInfo reach its detail.
        poptInfo.causeDetailDescriptions.clear();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("FndInfo".equalsIgnoreCase(name)) {
                    fndInfoValue = xpp.getAttributeValue(null, "Value");
                    fndInfoNote = xpp.getAttributeValue(null, "Note");
                    // The link is taken from the FndInfo tag by parseMmp, using relType and the
                    // current state.
                    linkID = parseMmp(xpp, poptInfo);
                } else if ("Text".equalsIgnoreCase(name)) {
                    causeDetailTitle = xpp.nextText();
                } else if ("CmtInfo".equalsIgnoreCase(name)) {
                    poptInfo = parsePoptCmt(xpp, poptInfo);
                    break;
                } else if ("LitCit".equalsIgnoreCase(name)) {
                    concatRefsForDescription = parseLitCit(xpp, poptInfo);
                } else if ("FndContrib".equalsIgnoreCase(name)) {
                    if (poptInfo.dictionaryURL.equalsIgnoreCase("http://www.pkc.com/schema/2012/10/EngDoc/PoptList"))
                        contribFindings = parseContribFinding(xpp, poptInfo);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("FndInfo".equalsIgnoreCase(name) || "PlanOptInfo".equalsIgnoreCase(name) || "PlanOptCat".equalsIgnoreCase(name) || "FndPres".equalsIgnoreCase(name) || "FndAbs".equalsIgnoreCase(name)) {
                    break;
                }
            }
            eventType = xpp.next();
        }


        // Title composition: Text "Fever", Value "102" and Note "oral" give "Fever: 102 (oral)";
        // without Value "Fever (oral)"; without either, "Fever".
        if (fndInfoValue == null) {
            fndInfoValue = causeDetailTitle;
        } else {
            fndInfoValue = String.format("%s: %s", causeDetailTitle, fndInfoValue);
        }

        if (fndInfoNote != null) {
            causeDetailTitle = String.format("%s (%s)", fndInfoValue, fndInfoNote);
        } else {
            causeDetailTitle = fndInfoValue;
        }
        // Copied before the shared list is cleared so the detail keeps its descriptions when the
        // list is reused.
        List<ResultDetailDescription> causeDetailDescriptions = new ArrayList<ResultDetailDescription>(poptInfo.causeDetailDescriptions);
        poptInfo.causeDetailDescriptions.clear();
        ResultDetail detail = new ResultDetail(causeDetailTitle, causeDetailDescriptions);
        detail.referenceNums = concatRefsForDescription;
        detail.linkID = linkID;
        detail.contribFindings = contribFindings;

        return detail;
    }


    //FndContrib parsing

    /**
     * This method is to parse contributing finding
     */
    private static List<ContribFinding> parseContribFinding(XmlPullParser xpp,
                                                            ParsePoptInfo poptCmtResult) throws XmlPullParserException, IOException {
        // Steps past the FndContrib start tag first, then collects fndInfo children, matched
        // case-insensitively, until the fndContrib end tag.
        int eventType = xpp.next();
        List<ContribFinding> contribFindings = new ArrayList<ContribFinding>();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xpp.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("fndInfo".equalsIgnoreCase(name)) {

                    // Entries are kept only when relType is Evid, Risk, Pro or Con and the current
                    // finding's state is Pos; otherwise the list comes back empty.
                    if (("Evid".equalsIgnoreCase(poptCmtResult.relType))
                            || ("Risk".equalsIgnoreCase(poptCmtResult.relType))
                            || ("Pro".equalsIgnoreCase(poptCmtResult.relType))
                            || ("Con".equalsIgnoreCase(poptCmtResult.relType)))
                        if ("Pos".equalsIgnoreCase(poptCmtResult.state)) {
                            String contribFindingName = xpp.getAttributeValue(null, "Name");
                            String contribFindingValue = xpp.getAttributeValue(null, "Value");
                            String contribFindingNote = xpp.getAttributeValue(null, "Note");
                            String contribFindingMmp = xpp.getAttributeValue(null, "Mmp");
                            ContribFinding contribFinding = new ContribFinding(contribFindingName, contribFindingValue, contribFindingNote, contribFindingMmp);
                            contribFindings.add(contribFinding);
                        }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("fndContrib".equalsIgnoreCase(name)) {
                    break;
                }
            }
            eventType = xpp.next();
        }

        return contribFindings;
    }

    private static String parseMmp(XmlPullParser xpp,
                                   ParsePoptInfo poptCmtResult) {
        // Returns the current tag's Mmp: with no relType unconditionally; for Evid or Risk only on
        // Pos or Neg findings with Provider Yes; for Pro or Con only on Pos findings; any other
        // case gives "", and a permitted but missing Mmp gives null.
        String mmP = "";
        String provider = xpp.getAttributeValue(null, "Provider");
        if (poptCmtResult.relType == null) {
            mmP = xpp.getAttributeValue(null, "Mmp");
        } else if ("Evid".equalsIgnoreCase(poptCmtResult.relType) || "Risk".equalsIgnoreCase(poptCmtResult.relType)) {
            if ("Pos".equalsIgnoreCase(poptCmtResult.state) || "Neg".equalsIgnoreCase(poptCmtResult.state)) {
                if ("Yes".equalsIgnoreCase(provider)) {
                    mmP = xpp.getAttributeValue(null, "Mmp");
                }
            }
        } else if ("Pro".equalsIgnoreCase(poptCmtResult.relType) || "Con".equalsIgnoreCase(poptCmtResult.relType)) {
            if ("Pos".equalsIgnoreCase(poptCmtResult.state)) {
                mmP = xpp.getAttributeValue(null, "Mmp");
            }
        }
        return mmP;
    }

    private static void mergeHeaders(ResultDetailSection newHeader,
                                     ResultDetailSection headerToModify) {
        List<ResultDetail> details;
        // YOUR_PROFILE and SYMPTOMS merge by appending the new sub-sections, creating the list and
        // copying containsSubHeaders when the existing section had none.
        if (newHeader.type == ResultDetailSectionType.YOUR_PROFILE || newHeader.type == ResultDetailSectionType.SYMPTOMS) {
            List<ResultDetailSection> headers = headerToModify.causeDetailHeaderContents;
            //Just add the header to the current header
            if (newHeader.causeDetailHeaderContents != null) {
                if (headers == null) {
                    headerToModify.causeDetailHeaderContents = new ArrayList<ResultDetailSection>();
                    headerToModify.containsSubHeaders = newHeader.containsSubHeaders;
                    headers = headerToModify.causeDetailHeaderContents;
                }
                headers.addAll(newHeader.causeDetailHeaderContents);
            }
        } else {
            // Other types append the new details whose title is not already present, e.g. existing
            // [A, B] plus new [B, C] gives [A, B, C].
            details = headerToModify.details;
            List<String> existingContentTitles = new ArrayList<String>();
            for (ResultDetail causeDetail : details) {
                existingContentTitles.add(causeDetail.title);
            }

            for (ResultDetail causeDetail : newHeader.details) {
                if (!existingContentTitles.contains(causeDetail.title)) {
                    headerToModify.details.add(causeDetail);
                }
            }
        }
    }

}
