/*
 * Turns XML text into Hashtables of string values, plus, for one record layout, a list of
 * ChannelInfo objects that each hold their ChannelRule entries. parseXml chooses a reader by the
 * root element's name. readRecord copies chosen attributes of the root and of its first child
 * element. readMap copies the text of chosen child elements. parseEncodedXml is a separate entry
 * point: it may hex-decode its input, accepts non-XML text only when the caller allows it, and
 * stores the trimmed text of known child elements under their own tag names. Every tag, attribute,
 * key and error code comes from StringTable.lookup, and the public methods wrap other parsing
 * exceptions in a ControllerException.
 */
package app.auth;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;
import crypto.CryptoUtil;
import channel.ChannelInfo;
import channel.ChannelRule;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import registry.ComponentRegistry;
import strings.StringTable;
import profile.Attributes;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Has only static methods and no fields, so calls share no state and can come in any order; each
 * call builds its own parser and result table.
 */
public class XmlConfigReader {

   /**
    * Reads the first tag of xmlData and returns the table built by readRecord or readMap; an
    * unknown root name, null input or any parser error ends in a ControllerException with the same
    * looked-up error code.
    */
   public static Hashtable<String, Object> parseXml(String xmlData) throws ControllerException {

      // One error code serves every failure path here, and its message text comes from the
      // registry of the current config.
      String errorCode=StringTable.lookup(5116);
      Hashtable<String, Object> data=new Hashtable<>();
      String tmpTagName=null;
      XmlPullParser parser=null;

      ByteArrayInputStream bais=null;

      try {

         parser=Xml.newPullParser();
         // A null xmlData fails here with a NullPointerException, which the generic catch below
         // turns into a ControllerException.
         bais=new ByteArrayInputStream(xmlData.getBytes());

         parser.setInput(bais, StringTable.lookup(5117));
         // nextTag moves past the start of the document and any whitespace and stops on the root
         // start tag, so getName below returns the root element's name; other text before the root
         // makes nextTag throw.
         parser.nextTag();

         tmpTagName=parser.getName();

         // The parser is left on the root start tag, which readRecord needs because it reads the
         // root's own attributes before it moves on.
         if (tmpTagName.equals(StringTable.lookup(5118))) {
            data=readRecord(parser);
         }

         else if (tmpTagName.equals(StringTable.lookup(5119)) || tmpTagName.equals(StringTable.lookup(5120))) {
            // Either of two root names selects the same element-text reader.
            data=readMap(parser);
         }
         else {
            throw new ControllerException(errorCode, SecureResourceManager.getCurrentConfig().getRegistry().getFormat(errorCode).getText());
         }

      } catch (ControllerException e) {
         // Rethrown as it is, so errors raised inside the try, including the unknown-root one, are
         // not wrapped a second time by the generic catch below.
         throw e;
      } catch (Exception e) {
         // Any other exception, such as an XmlPullParserException or a NumberFormatException from
         // readRecord, is wrapped here with the original kept as the cause.
         throw new ControllerException(errorCode, SecureResourceManager.getCurrentConfig().getRegistry().getFormat(errorCode).getText(), e);
      } finally {
         // Closing a ByteArrayInputStream has no effect, so ignoring its IOException cannot change
         // the result.
         if (bais!=null) {
            try {
               bais.close();
            } catch (IOException e) {
               // Ignored
            }
         }
      }
      // Reached only after a reader has returned, so by then the empty table built at the start
      // has been replaced.
      return data;
   }

   /**
    * Parses a payload that is either XML with a fixed root element or, when isMandatory is false,
    * free text kept whole; encoding 1 means the text arrives hex-encoded. Error messages come from
    * the msgResource passed in, not from the current config.
    */
   public static Hashtable<String, String> parseEncodedXml(String dataStr, int encoding, ComponentRegistry msgResource, boolean isMandatory) throws ControllerException {

      // Twelve field tag names; a child element whose name matches one of them, or rawDataKey, is
      // stored under that same name, so the result keys equal the tag names.
      String fieldTag1=StringTable.lookup(5121);
      String fieldTag2=StringTable.lookup(5122);
      String fieldTag3=StringTable.lookup(5123);
      String fieldTag4=StringTable.lookup(5124);
      String fieldTag5=StringTable.lookup(5125);
      String fieldTag6=StringTable.lookup(5126);
      String fieldTag7=StringTable.lookup(5127);
      String fieldTag8=StringTable.lookup(5128);
      String fieldTag9=StringTable.lookup(5129);
      String fieldTag10=StringTable.lookup(5130);
      String fieldTag11=StringTable.lookup(5131);
      String fieldTag12=StringTable.lookup(5132);
      String rootTag=StringTable.lookup(5133);

      Hashtable<String, String> data=new Hashtable<>();
      String errorCode=StringTable.lookup(5134);
      XmlPullParser parser=null;
      String tag=null;
      String value=null;
      InputStream inputStream=null;

      try {
         // Null input is rejected before decoding; an empty string passes this check and is then
         // handled by the prefix test below.
         if (dataStr==null) {
            throw new ControllerException(errorCode, msgResource.getFormat(errorCode).getText());
         }

         // Any encoding other than 1 leaves the text unchanged; the bytes from hexToBytes become a
         // String in the platform default charset.
         if (encoding==1) {
            dataStr=new String(CryptoUtil.hexToBytes(dataStr));
         }

         // Only this prefix test decides between XML parsing and raw storage, so text that does
         // not begin with exactly that prefix, even because of leading whitespace, takes the raw
         // path.
         boolean isXml=dataStr.startsWith(StringTable.lookup(5135));
         // also the key under which non-XML data is stored as it is
         String rawDataKey=StringTable.lookup(5136);

         if (isXml) {
            inputStream=new ByteArrayInputStream(dataStr.getBytes());
            parser=Xml.newPullParser();
            parser.setInput(inputStream, StringTable.lookup(5137));
            parser.nextTag();
            // The root element must be named rootTag; any other root name is rejected with the
            // same error code.
            if (parser.getName().equals(rootTag)) {
               tag=StringTable.lookup(5138);
               // tag is seeded with a looked-up value so the loop can start; it stops as soon as
               // nextTag reports any tag, start or end, named rootTag.
               while (!tag.equals(rootTag)) {
                  parser.nextTag();
                  tag=parser.getName();
                  // End tags of the child elements fall through the switch, and the next nextTag
                  // call moves past them.
                  switch (parser.getEventType()) {
                     case XmlPullParser.START_TAG:
                        // nextText reads the element's text and leaves the parser on its end tag;
                        // an element that holds child elements makes it throw, which ends in a
                        // ControllerException. Unlike readMap, the text is trimmed.
                        value=parser.nextText().trim();

                        // Tags not in the list are read and then dropped; a repeated tag
                        // overwrites its earlier value, so the last occurrence wins.
                        if (fieldTag12.equals(tag)) {
                           data.put(fieldTag12, value);
                        }
                        else if (fieldTag11.equals(tag)) {
                           data.put(fieldTag11, value);
                        }
                        else if (fieldTag10.equals(tag)) {
                           data.put(fieldTag10, value);
                        }
                        else if (fieldTag9.equals(tag)) {
                           data.put(fieldTag9, value);
                        }
                        else if (fieldTag8.equals(tag)) {
                           data.put(fieldTag8, value);
                        }
                        else if (rawDataKey.equals(tag)) {
                           data.put(rawDataKey, value);
                        }
                        else if (fieldTag7.equals(tag)) {
                           data.put(fieldTag7, value);
                        }
                        else if (fieldTag6.equals(tag)) {
                           data.put(fieldTag6, value);
                        }
                        else if (fieldTag5.equals(tag)) {
                           data.put(fieldTag5, value);
                        }
                        else if (fieldTag4.equals(tag)) {
                           data.put(fieldTag4, value);
                        }
                        else if (fieldTag3.equals(tag)) {
                           data.put(fieldTag3, value);
                        }
                        else if (fieldTag2.equals(tag)) {
                           data.put(fieldTag2, value);
                        }
                        else if (fieldTag1.equals(tag)) {
                           data.put(fieldTag1, value);
                        }
                        break;
                  }
               }
            } else {
               throw new ControllerException(errorCode, msgResource.getFormat(errorCode).getText());
            }
         } else {
            // Non-XML text is an error when the caller requires XML. Otherwise the whole decoded
            // string becomes a one-entry table: for example, input "abc" with encoding 0 and
            // isMandatory false returns {rawDataKey: "abc"}.
            if (isMandatory) {
               throw new ControllerException(errorCode, msgResource.getFormat(errorCode).getText());
            } else {
               data.put(rawDataKey, dataStr);
            }
         }
      } catch (ControllerException e) {
         throw e;
      } catch (Exception e) {
         // Wraps parser, decoding and other runtime errors with their cause; the explicit throws
         // above pass through the previous catch unchanged.
         throw new ControllerException(errorCode, msgResource.getFormat(errorCode).getText(), e);
      } finally {
         if (inputStream!=null) {
            try {
               inputStream.close();
            } catch (IOException e) {
               // Ignored
            }
         }
      }
      return data;
   }

   /**
    * Copies the text of up to nine recognised child elements, each under a looked-up key that need
    * not equal its tag name. Reading stops when nextTag reaches a tag, start or end, with either
    * of two looked-up names.
    */
   private static Hashtable<String, Object> readMap(XmlPullParser parser) throws IOException, XmlPullParserException {

      String tmpTagName;
      Hashtable<String, Object> data=new Hashtable<>();

      // Seeded so that the loop condition lets the first iteration run.
      tmpTagName=StringTable.lookup(5139);
      while (!tmpTagName.equals(StringTable.lookup(5140)) && !tmpTagName.equals(StringTable.lookup(5141))) {

         parser.nextTag();
         tmpTagName=parser.getName();

         switch (parser.getEventType()) {
         case XmlPullParser.START_TAG:
            // The value is kept untrimmed; an element that holds child elements makes nextText
            // throw, and the exception goes up to parseXml.
            String value=parser.nextText();

            // Unmatched tags are consumed and dropped, and a repeated tag overwrites its earlier
            // entry.
            if (StringTable.lookup(5142).equals(tmpTagName)) {
               data.put(StringTable.lookup(5143), value);
            }
            else if (StringTable.lookup(5144).equals(tmpTagName)) {
               data.put(StringTable.lookup(5145), value);
            }
            else if (StringTable.lookup(5146).equals(tmpTagName)) {
               data.put(StringTable.lookup(5147), value);
            }
            else if (StringTable.lookup(5148).equals(tmpTagName)) {
               data.put(StringTable.lookup(5149), value);
            }
            else if (StringTable.lookup(5150).equals(tmpTagName)) {
               data.put(StringTable.lookup(5151), value);
            }
            else if (StringTable.lookup(5152).equals(tmpTagName)) {
               data.put(StringTable.lookup(5153), value);
            }
            else if (StringTable.lookup(5154).equals(tmpTagName)) {
               data.put(StringTable.lookup(5155), value);
            }
            else if (StringTable.lookup(5156).equals(tmpTagName)) {
               data.put(StringTable.lookup(5157), value);
            }
            else if (StringTable.lookup(5158).equals(tmpTagName)) {
               data.put(StringTable.lookup(5159), value);
            }
            break;
         }
      }
      return data;
   }

   /**
    * Expects the parser on the root start tag. Copies five root attributes, then looks only at the
    * first child: four element kinds add their attributes to the same table, a list element
    * becomes a list of ChannelInfo, and any other name throws ControllerException. Later siblings
    * of that first child are never read.
    */
   private static Hashtable<String, Object> readRecord(XmlPullParser parser) throws ControllerException, IOException, XmlPullParserException {
      String tmpTagName;

      Hashtable<String, Object> data=new Hashtable<>();
      // Raw List of ChannelInfo objects, stored in the table as a single value.
      List rulesInfo=null;
      ChannelInfo ruleInfo=null;
      List<ChannelRule> channelRules=null;
      ChannelRule channelRule=null;

      // Attribute order does not matter, and attributes not in the list are ignored.
      for (int i=0;i<parser.getAttributeCount();i++) {
         String name=parser.getAttributeName(i);
         String value=parser.getAttributeValue(i);
         if (StringTable.lookup(5160).equals(name)) {
            data.put(StringTable.lookup(5161), value);
         }
         else if (StringTable.lookup(5162).equals(name)) {
            data.put(StringTable.lookup(5163), value);
         }
         else if (StringTable.lookup(5164).equals(name)) {
            data.put(StringTable.lookup(5165), value);
         }
         else if (StringTable.lookup(5166).equals(name)) {
            data.put(StringTable.lookup(5167), value);
         }
         else if (StringTable.lookup(5168).equals(name)) {
            data.put(StringTable.lookup(5169), value);
         }

      }
      // If the next event is not a start tag, only the root attributes are returned.
      parser.nextTag();
      if (parser.getEventType()==XmlPullParser.START_TAG) {
         tmpTagName=parser.getName();
         boolean isFirstKind=tmpTagName.equals(StringTable.lookup(5170));
         // Three of the four element kinds accept commonAttribute, and it always lands under
         // commonKey, so those kinds fill one shared entry.
         String commonKey=StringTable.lookup(5171);
         String commonAttribute=StringTable.lookup(5172);
         if (isFirstKind) {
            for (int i=0;i<parser.getAttributeCount();i++) {
               String name=parser.getAttributeName(i);
               String value=parser.getAttributeValue(i);
               if (StringTable.lookup(5173).equals(name)) {
                  data.put(StringTable.lookup(5174), value);
               }
               else if (StringTable.lookup(5175).equals(name)) {
                  data.put(StringTable.lookup(5176), value);
               }
               else if (StringTable.lookup(5177).equals(name)) {
                  data.put(StringTable.lookup(5178), value);
               }
               else if (StringTable.lookup(5179).equals(name)) {
                  data.put(StringTable.lookup(5180), value);
               }
               else if (StringTable.lookup(5181).equals(name)) {
                  data.put(StringTable.lookup(5182), value);
               }
               else if (commonAttribute.equals(name)) {
                  data.put(commonKey, value);
               }
               else if (StringTable.lookup(5183).equals(name)) {
                  data.put(StringTable.lookup(5184), value);
               }
            }
         }
         else {
            boolean isSecondKind=tmpTagName.equals(StringTable.lookup(5185));
            // The second and third kinds share otherCommonAttribute in the same way, storing it
            // under otherCommonKey.
            String otherCommonKey=StringTable.lookup(5186);
            String otherCommonAttribute=StringTable.lookup(5187);
            if (isSecondKind) {
               for (int i=0;i<parser.getAttributeCount();i++) {
                  String name=parser.getAttributeName(i);
                  String value=parser.getAttributeValue(i);
                  if (StringTable.lookup(5188).equals(name)) {
                     data.put(StringTable.lookup(5189), value);
                  }
                  else if (otherCommonAttribute.equals(name)) {
                     data.put(otherCommonKey, value);
                  }
                  else if (commonAttribute.equals(name)) {
                     data.put(commonKey, value);
                  }
               }
            }
            else if (tmpTagName.equals(StringTable.lookup(5190))) {
               // The third kind accepts seven attribute names, including both shared ones.
               for (int i=0;i<parser.getAttributeCount();i++) {
                  String name=parser.getAttributeName(i);
                  String value=parser.getAttributeValue(i);
                  if (StringTable.lookup(5191).equals(name)) {
                     data.put(StringTable.lookup(5192), value);
                  }
                  else if (StringTable.lookup(5193).equals(name)) {
                     data.put(StringTable.lookup(5194), value);
                  }
                  else if (otherCommonAttribute.equals(name)) {
                     data.put(otherCommonKey, value);
                  }
                  else if (commonAttribute.equals(name)) {
                     data.put(commonKey, value);
                  }
                  else if (StringTable.lookup(5195).equals(name)) {
                     data.put(StringTable.lookup(5196), value);
                  }
                  else if (StringTable.lookup(5197).equals(name)) {
                     data.put(StringTable.lookup(5198), value);
                  }
                  else if (StringTable.lookup(5199).equals(name)) {
                     data.put(StringTable.lookup(5200), value);
                  }
               }
            }
            else if (tmpTagName.equals(StringTable.lookup(5201))) {
               // The fourth kind copies only its own three attributes and sets neither shared key.
               for (int i=0;i<parser.getAttributeCount();i++) {
                  String name=parser.getAttributeName(i);
                  String value=parser.getAttributeValue(i);
                  if (StringTable.lookup(5202).equals(name)) {
                     data.put(StringTable.lookup(5203), value);
                  }
                  else if (StringTable.lookup(5204).equals(name)) {
                     data.put(StringTable.lookup(5205), value);
                  }
                  else if (StringTable.lookup(5206).equals(name)) {
                     data.put(StringTable.lookup(5207), value);
                  }
               }
            }
            else {
               String listTag=StringTable.lookup(5208);
               // A first child that matches none of the four kinds and is not the list tag fails
               // here, with an error code from the current config's registry; parseXml rethrows it
               // unchanged.
               if (!tmpTagName.equals(listTag)) {
                  ComponentRegistry msgResource=SecureResourceManager.getCurrentConfig().getRegistry();
                  String errorCode=StringTable.lookup(5225);
                  String message=msgResource.getFormat(errorCode).getText();
                  throw new ControllerException(errorCode, message);
               }
               rulesInfo=new ArrayList<>();
               String initialTag;
               // initialTag seeds both loops, tagRul here and tmpTagName for each channel below,
               // so each loop makes at least one nextTag call before its end test.
               String tagRul=initialTag=StringTable.lookup(5209);
               // Each start tag inside the list starts one ChannelInfo; the loop ends when nextTag
               // next reports a tag named listTag.
               while (!tagRul.equals(listTag)) {
                  parser.nextTag();
                  tagRul=parser.getName();
                  // End tags met between channels fail this test, and the loop moves on.
                  if (parser.getEventType()==XmlPullParser.START_TAG) {
                     ruleInfo=new ChannelInfo();
                     for (int i=0;i<parser.getAttributeCount();i++) {
                        String name=parser.getAttributeName(i);
                        String value=parser.getAttributeValue(i);
                        if (StringTable.lookup(5210).equals(name)) {
                           ruleInfo.setLabel(value);
                        }
                        else if (StringTable.lookup(5211).equals(name)) {
                           // Primary and secondary values pass through Attributes.decode before
                           // they are stored; the label is stored as read.
                           ruleInfo.setPrimaryValue(Attributes.decode(value));
                        }
                        else if (StringTable.lookup(5212).equals(name)) {
                           ruleInfo.setSecondaryValue(Attributes.decode(value));
                        }
                     }

                     // Each channel gets a fresh rule list, so rules never carry over from one
                     // ChannelInfo to the next.
                     channelRules=new ArrayList<>();
                     tmpTagName=initialTag;
                     // Reads rules until a tag with the looked-up closing name appears; every
                     // start tag in between counts as one rule, whatever its name.
                     while (!tmpTagName.equals(StringTable.lookup(5213))) {
                        parser.nextTag();
                        tmpTagName=parser.getName();
                        if (parser.getEventType()==XmlPullParser.START_TAG) {
                           channelRule=new ChannelRule();
                           for (int i=0;i<parser.getAttributeCount();i++) {
                              String name=parser.getAttributeName(i);
                              String value=parser.getAttributeValue(i);
                              // Computed for every attribute but used only by the three flag
                              // setters; any value other than the looked-up true string, including
                              // an empty one, gives false.
                              boolean booleanValue=(StringTable.lookup(5214).equals(value) ? true : false);

                              if (StringTable.lookup(5215).equals(name)) {
                                 channelRule.setValue(Attributes.decode(value));
                              }
                              else if (StringTable.lookup(5216).equals(name)) {
                                 // A non-numeric index throws NumberFormatException, which
                                 // parseXml wraps in a ControllerException.
                                 channelRule.setIndex(Integer.parseInt(value));
                              }
                              else if (StringTable.lookup(5217).equals(name)) {
                                 channelRule.setPrimaryFlag(booleanValue);
                              }
                              else if (StringTable.lookup(5218).equals(name)) {
                                 // Maps three looked-up mode strings to 4, 8 and 1; for any other
                                 // value setMode is never called.
                                 if (StringTable.lookup(5219).equals(value)) {
                                    channelRule.setMode(4);
                                 }
                                 else if (StringTable.lookup(5220).equals(value)) {
                                    channelRule.setMode(8);
                                 }
                                 else if (StringTable.lookup(5221).equals(value)) {
                                    channelRule.setMode(1);
                                 }
                              }
                              else if (StringTable.lookup(5222).equals(name)) {
                                 channelRule.setSecondaryFlag(booleanValue);
                              }
                              else if (StringTable.lookup(5223).equals(name)) {
                                 channelRule.setHidden(booleanValue);
                              }

                           }
                           // Each rule is added after all its attributes are applied, so the list
                           // keeps document order.
                           channelRules.add(channelRule);
                        }
                     }
                     // The rules are attached to the channel only after the inner loop has reached
                     // its closing tag.
                     ruleInfo.setRules(channelRules);
                     rulesInfo.add(ruleInfo);
                  }
               }
               // An empty list element still adds this entry, holding an empty list.
               data.put(StringTable.lookup(5224), rulesInfo);
            }
         }
      }
      // Holds the root attributes plus what the first child added; attributes absent from the XML
      // leave their keys out of the table.
      return data;
   }

}
