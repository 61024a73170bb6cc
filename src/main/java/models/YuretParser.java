package models;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Parses a sentence by choosing the memoized link structure of maximum probability.
 */
public class YuretParser implements Serializable{
	
	/**
	 * Root side of a span: LEFT_ROOT makes its first word the root, and any other value makes its
	 * last word the root.
	 */
	public static final int LEFT_ROOT = 0;
	public static final int RIGHT_ROOT = 1;
	/**
	 * Used for any unseen word or link, so an unknown pair scores 0.0001 instead of 0.
	 */
	public static final double DEFAULT_PROBABILITY = 0.0001;
	
	//Table storing frequency of words
	//Ex. frequency of "the"
	private long _numWordsProcessed;
	/**
	 * Maps each word to its Long occurrence count. _linkCountTable maps a word to a map from
	 * linked word to Long count, updated in both directions.
	 */
	private Map _wordCountTable;
		
	//Table storing frequency of links
	//Ex. frequency of "machinist" given "train"
	private Map _linkCountTable;

	//Turns on/off print statements
	private boolean wordSwitch = false;
	private boolean parseSwitch = false;
	private boolean graftSwitch = false;
	private boolean memoryReferenceSwitch = false;
	private boolean recursiveBaseSwitch = false;
	private boolean splittingSwitch = false;
	private boolean bestResultSwitch = false;
	private boolean tableSwitch = false;
	private boolean timerSwitch = true;
	
	private boolean fileSwitch = true;
	private boolean filePrintSwitch = true;
	
	private PrintWriter _out;
	private File _curFile;

	/**
	 * Initializes an empty parser;
	 */
	public YuretParser() {
		_numWordsProcessed = 0;
		_wordCountTable = new HashMap();	
		_linkCountTable = new HashMap();
		
		// Created in the working directory and truncated on every construction. Parses of plain
		// strings are written here, each flushed as it is printed, until parse(File) replaces
		// the writer.
		File file = new File("temp.txt");
		_curFile = file;
		
		try {
			_out = new PrintWriter(new FileWriter(file), true);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	public Map getWordCountTable() {
		return Collections.unmodifiableMap(_wordCountTable);
	}
	
	/**
	 * The map is read-only only at the top level: the inner per-word maps come back as the same
	 * mutable maps.
	 */
	public Map getLinkCountTable() {
		return Collections.unmodifiableMap(_linkCountTable);
	}
	
	/**
	 * Parse a file.  Prints the parse to a file in the "parses" directory.
	 * file->parse
	 * @param file
	 * @return the parse of the last sentence
	 */
	public Parse parse(File file) {
		println(fileSwitch, "Parsing "+file+"...");
		long start = System.currentTimeMillis();
		StringBuffer story = new StringBuffer("");

		try {
			//Read in the text of the file
			BufferedReader in = new BufferedReader(new FileReader(file));
	
			//read in the entire file to "text" as one "sentence"
			String line = in.readLine();
			while (line != null) {
				story.append(line).append(' ');	
				line = in.readLine();
			}
			in.close();
			String inFile = file.getName();
			int dot = file.getName().indexOf(".");
			// The name is kept up to the first dot, plus "-parse.txt": "story.txt" and
			// "story.v2.txt" both become "story-parse.txt".
			String outFile = (dot == -1 ? inFile : inFile.substring(0, dot)) + "-parse.txt";
			
			// The "parses" directory is not created here. If it is missing, FileWriter throws and
			// output keeps going to the previous writer.
			_out = new PrintWriter(new FileWriter("parses/"+ outFile));
			
			_curFile = file;
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// This runs even if reading failed, in which case only the text read so far is parsed.
		Parse result = parse(story.toString());
		
		long end = System.currentTimeMillis();
		long diff = end - start;
		// Ex. 125000 ms gives 2 minutes 5 seconds.
		long seconds = diff/1000;
		long minutes = seconds/60;
		seconds = seconds%60;
		println(fileSwitch, "...done");
		println(timerSwitch,"Time to parse "+file+": "+minutes+" minutes "+seconds+" seconds");
		
		// Closes whichever writer is current, including the temp.txt one if the parses file could
		// not be opened.
		_out.close();
		
		return result;
		
	}
	
	/**
	 * Parse text split at boundary characters.  Returns the parse of the last sentence.
	 * string->string[]->parse
	 * @param sentence
	 * @return the parse, or null if there are no words or a number was found
	 */
	public Parse parse(String sentence) {
		//Remove quotes to simplify parsing
		sentence = sentence.replace('"', ' ');
		
		//Find furthest ahead boundary character
		int period = sentence.lastIndexOf(".");
		int semicolon = sentence.lastIndexOf(";");
		int colon = sentence.lastIndexOf(":");
		int question = sentence.lastIndexOf("?");
		int exclamation = sentence.lastIndexOf("!");
		
		//If there is a boundary divide and conquer
		int split = Math.max(period, Math.max(semicolon, Math.max(colon, Math.max(question, exclamation))));
		// Splitting at the last boundary means earlier sentences are parsed, printed and counted
		// before later ones. Recursion goes one level deeper per boundary character.
		if (split != -1) {
			Parse first = parse(sentence.substring(0,split));
			Parse second = parse(sentence.substring(split+1));
			// Only the last sentence's parse is returned. Text after the final boundary with no
			// words, such as the empty tail of "a b.", yields null, so the parse before it is
			// returned.
			if (second != null)
				return second;
			//if there is no second word left to parse, return first parse
			return first;
		}
		
		//if there is only one sentence left, parse it
		List wordList = new LinkedList();
			
		// StreamTokenizer by default treats '"' and '\'' as quote characters, '/' as a comment
		// start and digits as numbers. That is why double quotes are turned into spaces above,
		// and apostrophes and slashes are made ordinary characters, so "didn't" or "and/or"
		// does not swallow the rest of the sentence.
		StreamTokenizer st = new StreamTokenizer(new StringReader(sentence));
		st.ordinaryChar('\'');
		st.ordinaryChar('/');
		// Word tokens are lowercased, so the counts ignore case.
		st.lowerCaseMode(true);
		
		//Fill a list with the words
		try {
			while (st.nextToken() != StreamTokenizer.TT_EOF) {
				// A single numeric token drops the whole sentence: nothing is printed or counted
				// for it.
				if (st.ttype == StreamTokenizer.TT_NUMBER) {
					//sentences containing numbers are not parsed
					return null;
				} else if (st.ttype == StreamTokenizer.TT_WORD) {
					wordList.add(st.sval);
				} else {
					//ignore all other characters
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		//There are no words to parse
		if (wordList.size() == 0) {
			// Empty or punctuation-only text yields null, so parse(File) returns null for an empty
			// file.
			return null;
		}
		
		String[] wordArray = (String[])wordList.toArray(new String[0]);
		return parse(wordArray);
	}
	
	/**
	 * Parse one sentence.  This is the actual parser. Prints results to file and adds to tables
	 * Does not log.
	 * string[]->parse
	 * @param sentence
	 * @return the parse
	 */
	private Parse parse(String[] sentence) {
		// There is a separate table per root side, because the best parse of a span rooted at its
		// first word differs from the one rooted at its last word. Only cells with start <= end
		// are used.
		Parse[][] leftRootMemo = new Parse[sentence.length][sentence.length];
		Parse[][] rightRootMemo = new Parse[sentence.length][sentence.length];
		// Never null, because the sentence has at least one word. Counts then come from this
		// chosen parse, so every parse shifts the probabilities used for later sentences.
		Parse result = parse(sentence, 0, sentence.length-1, leftRootMemo, rightRootMemo);
		//this result prints the parse to the file
		
		if(filePrintSwitch)
			_out.println(result);
		
		//Increment link and word counts
		incrementCounts(result.getWords(), result.getLinks());
		
		println(tableSwitch, _wordCountTable.toString());
		println(tableSwitch, _linkCountTable.toString());
		
		return result;
	}
		
	/**
	 * Wrapper method for parse(String[], int, int, int, Parse[][], Parse[][], int).  Starts the depth at 0
	 * with a left root.
	 * @param sentence
	 * @param start
	 * @param end
	 * @param leftRootMemo
	 * @param rightRootMemo
	 * @return the parse
	 */ 
	private Parse parse(String[] sentence, int start, int end, Parse[][] leftRootMemo, Parse[][] rightRootMemo) {
		return parse(sentence, start, end, 0, leftRootMemo, rightRootMemo, LEFT_ROOT);
	}
	/**
	 * Parses sentence recursively, records words with their link counts in their parse objects.
	 * @param sentence
	 * @param start the index of the first word to parse
	 * @param end the index of the last word to parse
	 * @return the parse
	 */ 
	private Parse parse(String[] sentence, int start, int end, int depth, Parse[][] leftRootMemo, Parse[][] rightRootMemo, int direction) {
		String printPrefix = "";
		for (int i = 0; i < depth; i++) {
			printPrefix += " ";
		}
		
		String dir;
		if(direction == LEFT_ROOT)
			dir = " left rooted ";
		else
			dir = " right rooted ";
		
		println(parseSwitch, printPrefix+"Parsing "+dir+arrayToString(sentence)+" from "+start+" to "+end);
		
		//check if this span has already been done
		Parse[][] memo;
		if(direction == LEFT_ROOT)
			memo = leftRootMemo;
		else
			memo = rightRootMemo;
		// Each (span, direction) pair is computed once, so a sentence of n words needs at most
		// 2*n*n parses, each trying O(n) splits: O(n^3) time overall.
		if (memo[start][end] != null) {
			println(memoryReferenceSwitch, printPrefix+"Found memoized parse: "+memo[start][end]);
			return memo[start][end];
		}
			
		//get the array of words to parse
		String[] words = new String[end-start+1];
		for(int i=0; i<words.length; i++) {
			words[i] = sentence[start+i];
		}
		
		//initialize a new result and memoize it before filling it in
		Parse result = new Parse(words);
		// The span's result is stored before its splits are filled in. Every recursive call covers
		// a strictly shorter span, so no call ever reads this entry half-filled, and later lookups
		// get the finished object through the same reference.
		memo[start][end] = result;
		
		if(start==end) {
			//one word root
			result.rootOneWord();
			result.setProbability(1.0);
			println(recursiveBaseSwitch, printPrefix+"One word root: "+result);
		} else if(end==start+1) {
			//two word terminal
			if(direction == LEFT_ROOT) {
				//left word is the root
				result.rootPairToLeft();
				// The right word depends on the left one and is scored by its probability given
				// the left word.
				result.setProbability(probFirstGivenSecond(sentence[end], sentence[start]));
				println(recursiveBaseSwitch, printPrefix+"Left pair root: "+result);
			} else {
				//right word is the root
				result.rootPairToRight();
				// The mirror case: the left word depends on the right one.
				result.setProbability(probFirstGivenSecond(sentence[start], sentence[end]));
				println(recursiveBaseSwitch, printPrefix+"Right pair root: "+result);
			}
		} else { 
		//sentence length is > 2
			double bestProb = -1;
			if(direction == LEFT_ROOT) {
				/*nnn  Right of current word points to it
				 *^^^  Left of current word points to it
				 *---  Left of next word points to it
				 *___  Right of previous word points to it*/
				for (int i = start+1; i < end; i++) {
					// Intermediate split: both halves share word i, which is the root of the right
					// half, so the left half's link for word i is the one kept.
					Parse first = parse(sentence, start, i, 1+depth, leftRootMemo, rightRootMemo, LEFT_ROOT);
					//^^^
					Parse second = parse(sentence, i, end, 1+depth, leftRootMemo, rightRootMemo, LEFT_ROOT);
					//^^^
					double prob = first.getProbability()*second.getProbability();
					
					println(splittingSwitch,printPrefix+"Tried intermediate: "+first+", "+second);
					println(splittingSwitch, printPrefix+"... with prob "+first.getProbability()+"*"+second.getProbability()+"="+prob);
					
					// Strict > keeps the earliest split on ties, and intermediate splits are tried
					// before terminal ones. bestProb starts at -1, so the first split is taken
					// even if its product is 0.
					if(prob > bestProb) {
						bestProb = prob;
						result.setProbability(prob);
						result.setLinks(graftLeftToLeft(first.getLinks(), second.getLinks()));
						//^^
						
						println(splittingSwitch, printPrefix+"Improvement: "+result);
					}
				}
				for (int i = start; i < end; i++) {
					// Terminal split: the halves are disjoint at i, and the extra factor scores
					// the span's last word as depending on its first.
					Parse first = parse(sentence, start, i, 1+depth, leftRootMemo, rightRootMemo, LEFT_ROOT);
					//^^^
					Parse second = parse(sentence, i+1, end, 1+depth, leftRootMemo, rightRootMemo, RIGHT_ROOT);
					//nnn
					double condProb =  probFirstGivenSecond(sentence[end], sentence[start]);
					// Products of small factors shrink fast: ten unseen links at 0.0001 give
					// 1e-40, and a long enough sentence underflows to 0.0.
					double prob = first.getProbability()*second.getProbability() * condProb;
					
					println(splittingSwitch,printPrefix+"Tried terminal : "+first+", "+second);
					println(splittingSwitch, printPrefix+"... with prob "+first.getProbability()+"*"+second.getProbability()+"*"+condProb+"="+prob);
					
					if(prob > bestProb) {
						bestProb = prob;
						result.setProbability(prob);
						result.setLinks(graftRightToLeft(first.getLinks(), second.getLinks()));
						//^_  
						println(splittingSwitch, printPrefix+"Improvement: "+result);
					}
				}
			} else {
				//similar code, but for RIGHT_ROOT
				for (int i = start+1; i < end; i++) {
					// Both halves are right-rooted and share word i, which is the root of the left
					// half.
					Parse first = parse(sentence, start, i, 1+depth, leftRootMemo, rightRootMemo, RIGHT_ROOT);
					//___
					Parse second = parse(sentence, i, end, 1+depth, leftRootMemo, rightRootMemo, RIGHT_ROOT);
					//___
					double prob = first.getProbability()*second.getProbability();
					
					println(splittingSwitch,printPrefix+"Tried intermediate: "+first+", "+second);
					println(splittingSwitch, printPrefix+"... with prob "+first.getProbability()+"*"+second.getProbability()+"="+prob);
					
					if(prob > bestProb) {
						bestProb = prob;
						result.setProbability(prob);
						result.setLinks(graftRightToRight(first.getLinks(), second.getLinks()));
						//___
						println(splittingSwitch, printPrefix+"Improvement: "+result);
					}
				}
				for (int i = start; i < end; i++) {
					Parse first = parse(sentence, start, i, 1+depth, leftRootMemo, rightRootMemo, LEFT_ROOT);
					//^^^
					Parse second = parse(sentence, i+1, end, 1+depth, leftRootMemo, rightRootMemo, RIGHT_ROOT);
					//nnn
					double condProb =  probFirstGivenSecond(sentence[start], sentence[end]);
					double prob = first.getProbability()*second.getProbability() * condProb;
					
					println(splittingSwitch,printPrefix+"Tried terminal : "+first+", "+second);
					println(splittingSwitch, printPrefix+"... with prob "+first.getProbability()+"*"+second.getProbability()+"*"+condProb+"="+prob);
					
					if(prob > bestProb) {
						bestProb = prob;
						result.setProbability(prob);
						result.setLinks(graftLeftToRight(first.getLinks(), second.getLinks()));
						//^-
						println(splittingSwitch, printPrefix+"Improvement: "+result);
					}
				}
			}
			println(bestResultSwitch, printPrefix+"Best result: "+result);
		}
		
		return result;
	}
	
	private long getNumWordsProcessed() {
		return _numWordsProcessed;
	}
	
	/**
	 * -|--  Left link of left parse points to -|
	 * ^^^  Right link of left parse points to ^^^
	 * .|-  Left link of right parse points to .|-
	 * __.  Right link of right parse points to __.
	 * 
	 * Result:
	 * -|-
	 * ^|-
	 * ^__.
	 * @param left
	 * @param right
	 * @return the combined links
	 */
	private int[] graftLeftToLeft(int[] left, int[] right) {
		// Left covers start..i and right covers i..end, sharing word i, so the result has one
		// entry fewer than the two inputs. Entries are indices into the combined span, with -1
		// marking the root.
		int[] links = new int[left.length + right.length - 1];
		for(int i=0; i<left.length;i++) {
			links[i] = left[i];
		}
		//need to add (i-left.length+1) because right already includes its words in its indices
		//this operation moves the positions of the link to the right
		for(int i=left.length; i<links.length;i++) {
			// Right's first entry (the shared word) is skipped, and its indices shift by
			// left.length-1. Ex. left [-1,0] and right [-1,0] give [-1,0,1].
			links[i] = right[i - left.length + 1]+left.length - 1;
		}
		
		println(graftSwitch, "Grafting LeftLeft "+Utilities.numArrayToString(left)+" + "+Utilities.numArrayToString(right)+" -> "+Utilities.numArrayToString(links));
		
		return links;
	}
	
	/**
	 * nnnn  Right link of left parse points to it
	 * ^^^-  Left link of left parse points to it
	 * .-^-  Left link of right parse points to it
	 * _-^_  Right link of right parse points to it 
	 * 
	 * Result:
	 * ^^^+
	 * ^___
	 * .^^-
	 * _+^_
	 * @param left
	 * @param right
	 * @return the combined links
	 */
	private int[] graftRightToLeft(int[] left, int[] right) {
		int[] links = new int[left.length + right.length ];
		for(int i=0; i<left.length;i++) {
			links[i] = left[i];
		}
		//need to add (i-left.length) because right already includes its words in its indices
		//this operation moves the positions of the link to the right
		for(int i=left.length; i<links.length;i++) {
			// The spans are disjoint, so the lengths add. Ex. left [-1] and right [1,-1] give
			// [-1,2,0] once the last entry is set to 0 below.
			links[i] = right[i - left.length]+left.length;
		}
		//the last word links to the first word
		links[links.length - 1] = 0;
		
		println(graftSwitch, "Grafting RightLeft "+Utilities.numArrayToString(left)+" + "+Utilities.numArrayToString(right)+" -> "+Utilities.numArrayToString(links));
		return links;
	}
	
	/**
	 *  -.--  Left link of left parse points to it
	 *  ^--.  Right link of left parse points to it
	 *  _.--  Left link of right parse points to it
	 *  .--.  Right link of right parse points to it
	 * @param left
	 * @param right
	 * @return the combined links
	 */
	private int[] graftRightToRight(int[] left, int[] right) {
		// Word i is shared as in graftLeftToLeft, but its link comes from the right parse, because
		// word i is the left parse's root.
		int[] links = new int[left.length + right.length - 1];
		for(int i=0; i<left.length-1;i++) {
			links[i] = left[i];
		}
		//need to add (i-left.length+1) because right already includes its words in its indices
		//this operation moves the positions of the link to the right
		for(int i=left.length-1; i<links.length;i++) {
			// Ex. left [1,-1] and right [1,-1] give [1,2,0], then [1,2,-1] once the last entry is
			// set to -1.
			links[i] = right[i - left.length + 1]+left.length-1;
		}
		//the last word is the root
		links[links.length-1] = -1;		
		
		println(graftSwitch, "Grafting RightRight "+Utilities.numArrayToString(left)+" + "+Utilities.numArrayToString(right)+" -> "+Utilities.numArrayToString(links));
		
		return links;
	}
	
	/**
	 *  We get a terminal link now connecting the left and the right.
	 *  
	 *  -... Left link of left parse points to it
	 *  ^.-- Right link of left parse points to it
	 *  --.. Left link of right parse points to it
	 *  __.. Right link of right parse points to it
	 *  
	 *  -...+
	 *  ^++++
	 *  ++--.
	 *  __++.
	 *  
	 * @param left
	 * @param right
	 * @return the combined links
	 */
	private int[] graftLeftToRight(int[] left, int[] right) {
		int[] links = new int[left.length + right.length];
		for(int i=0; i<left.length;i++) {
			links[i] = left[i];
		}
		//need to add (i-left.length) because right already includes its words in its indices
		//this operation moves the positions of the link to the right
		for(int i=left.length; i<links.length;i++) {
			links[i] = right[i - left.length]+left.length;
		}
		//left parse's root, the first word, points to the last word
		links[0] = links.length-1;
		//the last word is now root in the whole thing
		links[links.length-1] = -1;
		
		println(graftSwitch, "Grafting LeftRight "+Utilities.numArrayToString(left)+" + "+Utilities.numArrayToString(right)+" -> "+Utilities.numArrayToString(links));
		
		return links;
	}


	public void save(String filename) {
		File file = new File(filename);

		try {
			FileOutputStream out = new FileOutputStream(file);
			ObjectOutputStream s = new ObjectOutputStream(out);
			// Written in this order and read back by load in the same order, so the two must
			// change together. The writer and current file are not saved.
			s.writeObject(new Long(_numWordsProcessed));
			s.writeObject(_wordCountTable);
			s.writeObject(_linkCountTable);
			s.flush();
			s.close();

		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void load(String filename) {
		File file = new File(filename);
		
		try {
			FileInputStream in = new FileInputStream(file);
			ObjectInputStream s = new ObjectInputStream(in);
			// All three are read before any field is set, so on a failure the tables keep their
			// old values.
			Long numWordsProcessed = (Long)s.readObject();
			Map wordCountTable = (Map)s.readObject();
			Map linkCountTable = (Map)s.readObject();
			s.close();
			_numWordsProcessed = numWordsProcessed.longValue();
			_wordCountTable = wordCountTable;
			_linkCountTable = linkCountTable;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * probability of a word in the word count table
	 * @param word
	 * @return the probability, or DEFAULT_PROBABILITY if the word is unknown
	 */
	private double prob(String word) {
		double result = DEFAULT_PROBABILITY;
		//prevent division by zero
		if(_numWordsProcessed == 0) {
			return result;
		}
		//get count and calculate probability
		long count = getWordCount(word);
		if(count == 0) {
			return result;
		} else {
			return (double)count/_numWordsProcessed;
		}
	}
	
	/**
	 * probability that the first word is linked to by the second word 
	 * given second
	 * p(firstword is a link of secondword)
	 * @param first dependent word
	 * @param second root word
	 * @return the conditional probability, or DEFAULT_PROBABILITY if a count is zero
	 */
	private double probFirstGivenSecond(String first, String second) {
		// If either count is zero the default is returned, so an unseen pair never scores 0.
		double result = DEFAULT_PROBABILITY;
		//prevent division by zero
		long secondCount = getWordCount(second);
		if(secondCount == 0) {
			return result;
		}
		
		//get both counts and calculate conditional probability
		long firstCount = getLinkCount(first, second);
		if(firstCount == 0) {
			return result;
		} else {
			// Ex. second counted 50 times and linked with first 5 times gives 0.1.
			return (double)firstCount/secondCount;
		}
	}
	
	private long getWordCount(String word) {
		return getWordCount(word, _wordCountTable);
	}
	
	private long getLinkCount(String first, String second) {
		Map linkTable = (Map)_linkCountTable.get(first);
		if(linkTable == null) {
			//first has never been linked before
			return 0;
		}
		return getWordCount(second, linkTable);
	}
	
	private void incrementCounts(String[] words, int[] links) {
		
		//Update word counts and link counts
		for (int i=0; i<words.length; i++) {
			// Counts every word occurrence, including repeats, so "the the" adds 2.
			_numWordsProcessed++;
			
			//Increment word count
			incrementWordCount(words[i], _wordCountTable);
			
			//The root has no link
			if (links[i] == -1) 
				continue;
			
			//Increment link counts
			incrementLinkCounts(words[links[i]], words[i]);
		} 
	}
	
	/**
	 * Increments link counts in both directions
	 * Ex. (machinist/train)++ & (train/machinist)++
	 * @param first
	 * @param second
	 */
	private void incrementLinkCounts(String first, String second) {
		// Counting both directions keeps the link table symmetric under these updates: (a/b) rises
		// together with (b/a).
		incrementLinkCount(first, second);
		incrementLinkCount(second, first);
	}
	
	/**
	 * Increments a link count
	 * Ex. (train/machinist)++ 
	 * @param from
	 * @param to
	 */
	private void incrementLinkCount(String from, String to) {
		
		Map table = (Map)_linkCountTable.get(from);
		if(table == null) {
			table = new HashMap();
		}
		incrementWordCount(to, table);
		// The map is put back every time so that a newly created inner map gets stored.
		_linkCountTable.put(from, table);	
	}
	
	/**
	 * Increments a count in the word table
	 * @param word key string in the table
	 * @param table the table
	 */
	private void incrementWordCount(String word, Map table) {

		long value = getWordCount(word, table);
		value++;
		putWordCount(word, table, value);

	}
	
	/**
	 * Gets the the count associated with a word in a table
	 * If the word is not in the table, return 0
	 * @param word
	 * @param table
	 * @return the count
	 */
	private long getWordCount(String word, Map table) {
		Long value = (Long) table.get(word);
		if (value == null)
			return 0;
		return value.longValue();
	}
	
	/**
	 * Puts a mapping in the word count table
	 * @param word the key
	 * @param table the table
	 * @param value the object
	 */
	private void putWordCount(String word, Map table, long value) {
		table.put(word, new Long(value));
	}
	
	/**
	 * Returns a String representation of an object array using commas
	 * Ex. "[A,B,C,D]"
	 * @param array
	 * @return a String representation of an object array using commas
	 */
	private String arrayToString(Object[] array) {
		// The array must be non-empty, since with zero elements array[-1] throws. Callers pass
		// sentences with at least one word.
		String result = "";
		result += "[";
		for (int i=0; i<array.length-1; i++) {
			result += array[i]+",";
		}
		result += array[array.length-1]+"]";
		return result;
	}
	
	/**
	 * Returns a String representation of an int array using commas
	 * Ex. "[1,2,3]"
	 * @param array
	 * @return a String representation of an int array using commas
	 */
	private String intArrayToString(int[] array) {
		String result = "";
		result += "[";
		for (int i=0; i<array.length-1; i++) {
			result += array[i]+",";
		}
		result += array[array.length-1]+"]";
		return result;
	}
	
	private void println(boolean flag, String s) {
		if(flag) {
			System.out.println(s);
		}
	}
	
	public String toString() {
		String result = "";
		result += "# words processed: "+_numWordsProcessed;
		result += "\nwordCountTable: "+_wordCountTable;
		result += "\nlinkCountTable: "+_linkCountTable;
		return result;
	}
	
	/**
	 * An inner class, so toString can read the parser's wordSwitch. For each word, links hold the
	 * index in _words of the word it depends on, or -1 for the root.
	 */
	class Parse {
		private String[] _words;
		private int[] _links;
		private double _probability;
		
		/**
		 * Links start as zeros and probability as 0 until a root method or setLinks and
		 * setProbability fill them.
		 */
		public Parse(String[] words_) {
			_words = words_;
			_links = new int[_words.length];
			_probability = 0;
		}
		
		public void rootOneWord() {
			if(_words.length != 1) {
				System.out.println("rootOneWord() failed");
			}
			_links[0] = -1;
		}
		
		public void rootPairToLeft() {
			if(_words.length != 2) {
				System.out.println("rootPairToLeft() failed");
			}
			_links[0] = -1;
			_links[1] = 0;
		}
		
		public void rootPairToRight() {
			if(_words.length != 2) {
				System.out.println("rootPairToRight() failed");
			}
			_links[0] = 1;
			_links[1] = -1;
		}
		
		public void setProbability(double p) {
			_probability = p;
		}
		
		public double getProbability() {
			return _probability;
		}
		
		public void setLinks(int[] links_) {
			_links = links_;
		}
		
		public int[] getLinks() {
			return _links;
		}
		
		public String[] getWords() {
			return _words;
		}
		
		public String toString() {
			String result = "";
			for(int i=0; i<_words.length; i++) {
				result += _words[i];
				
				// With wordSwitch on, each link shows its head word; otherwise it shows the index,
				// with the root as [-1].
				if(wordSwitch) {
					if(_links[i]==-1) {
						result += "[root] ";
						result += "-1";
					} else {
						result += "["+_words[_links[i]]+"]";
					}
				} else {
					result += "["+_links[i]+"]";
				}
			}
			result += "(p = "+_probability+")"; 
			return result;
		}
	}
	
	public static void main(String[] args) {
		YuretParser parser = new YuretParser();
	
		// The two-word phrases come first so their link counts are in the tables when the full
		// sentences are scored. Each call also writes its parse to temp.txt.
		System.out.println(parser.parse("the pilot"));
		System.out.println(parser.parse("the driver"));
		System.out.println(parser.parse("the dog"));
		System.out.println(parser.parse("the cat"));
		System.out.println(parser.parse("the cow"));
		System.out.println(parser.parse("the train"));
		System.out.println(parser.parse("the airplane"));
		System.out.println(parser.parse("pilot saw"));
		System.out.println(parser.parse("driver saw"));
		System.out.println(parser.parse("over washington"));
		System.out.println(parser.parse("saw airplane"));
		System.out.println(parser.parse("saw train"));
		System.out.println(parser.parse("flying airplane"));
		System.out.println(parser.parse("flying pilot"));
		System.out.println(parser.parse("the pilot saw the train flying over washington."));
		System.out.println(parser.parse("the driver saw the airplane flying over washington."));
	}	
}
