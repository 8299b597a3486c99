package com.solritra.words4.dao;

/**
 * 单词的例句：英文与中文，与每日E句同为句子
 */
public class Example extends Sentence {
}
