/*
 * Names a HashMap type that maps string keys to string lists and adds no behaviour.
 */
package com.torsalia.model;

import java.util.HashMap;
import java.util.List;

public class SurveyResponse extends HashMap<String, List<String>> {}
