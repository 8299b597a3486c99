/*
 * Collects records from a SAX parse into a list of Word objects. startDocument creates the list,
 * each "ds" element opens a new Word, and the text of its child elements is written into the field
 * whose tag name matches. When "ds" closes, the Word is added to the list. getWordList returns
 * null until startDocument has run.
 */
package com.solritra.words4.xml;

import com.solritra.words4.dao.Word;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**********************************************************
 * @文件:WordHandler.java
 * @描述:处理XML文件内容的类
 *********************************************************/
public class WordHandler extends DefaultHandler{
	
	private List<Word> wordList = null;	//存放单词的List
	private Word word = null;			//当前处理的Word对象
	/**
	 * Holds the name of the element that most recently opened; characters() uses it to pick the
	 * target field.
	 */
	private String preTag = null;		//当前xml节点的名称
	
	public List<Word> getWordList() {
		return wordList;
	}

	/**
	 * 解析xml文档结束时调用
	 */
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * 解析一个元素结束的时候,回调方法
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Each "ds" element yields exactly one list entry, added only when it closes.
		if("ds".equals(qName)){
			wordList.add(word);
			word = null;
		}
			
		// After any closing tag the name is cleared, so whitespace between elements is not stored
		// in any field.
		preTag = null;
	}
	
	/**
	 * 解析xml文档开始的时候，回调方法
	 */
	public void startDocument() throws SAXException {
		wordList = new ArrayList<Word>();
	}
	
	/**
	 * 解析元素开始的时候，回调方法
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("ds".equals(qName)){
			word = new Word();
		}
		
		preTag = qName;
	}
	
	/**
	 * 解析元素内容要用到characters(char[] ch, int start, int length)。
	 * 其作用为：读取在之间的内容。这里要注意的是，不只是一个字符串。 XML解析器实际上是把遇到的默认的字符串组成字符串数组，
	 * 也就是参数char ch[]。 其中，只有start到lenth之间的内容才是被解析的。如果调用new String(ch)，则输出的是整个数组的内容。
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		if(preTag != null){
			String content = new String(ch,start,length);
			// Tag names outside this chain match no branch, so their text is dropped.
			if("w_id".equals(preTag)){
				word.setW_id(append(word.getW_id(), content));
			}else if("w_word".equals(preTag)){
				word.setW_word(append(word.getW_word(), content));
			}else if("w_soundmark".equals(preTag)){
				word.setW_soundmark(append(word.getW_soundmark(), content));
			}else if("w_mean".equals(preTag)){
				word.setW_mean(append(word.getW_mean(), content));
			}else if("w_example".equals(preTag)){
				word.setW_example(append(word.getW_example(), content));
			}else if("w_phrase".equals(preTag)){
				word.setW_phrase(append(word.getW_phrase(), content));
			}else if("w_homoionym".equals(preTag)){
				word.setW_homoionym(append(word.getW_homoionym(), content));
			}else if("w_vocabulary".equals(preTag)){
				word.setW_vocabulary(append(word.getW_vocabulary(), content));
			}else if("w_difficulty".equals(preTag)){
				word.setW_difficulty(append(word.getW_difficulty(), content));
			}
		}
	}
	
	/**
	 * 解析器可能把一个元素的内容分几次送来（如遇到实体引用），所以接在已读内容之后
	 */
	private static String append(String old, String content) {
		// For a word delivered in two pieces, null then "ap" gives "ap", and "ap" then "ple" gives
		// "apple".
		return old == null ? content : old + content;
	}
	
}
