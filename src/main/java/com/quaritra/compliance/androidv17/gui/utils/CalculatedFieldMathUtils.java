/*
 * Evaluates calculated-field formulas in three ways: eval, a recursive-descent parser for
 * arithmetic and named functions; "if" and "in" functions that reduce comparisons and membership
 * tests to 1 or 0 and then hand the arithmetic to eval; and column aggregates over JSON table
 * rows. checkForCustomMathFunctions checks for the same "if" and "in" prefixes that
 * solveCustomMathFunction dispatches on. eval reports a parse failure as Double.MAX_VALUE, while
 * the string helpers return "#". All working state is local to each call; the class holds only
 * constants.
 */
package com.quaritra.compliance.androidv17.gui.utils;

import com.google.common.base.Strings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CalculatedFieldMathUtils {

    /**
     * String results of compareValue and solveInFunction; getIntValueForBoolean turns them back
     * into 1 or 0.
     */
    private static final String FALSE = "False";
    private static final String TRUE = "True";

    // Common Mathematical Functions
    private static final String IEEE_REMAINDER = "IEEERemainder";
    private static final String LOG = "Log";
    private static final String MAX = "Max";
    private static final String MIN = "Min";
    private static final String POW = "Pow";
    private static final String ROUND = "Round";
    /**
     * Compared with Double.toString output, because -0.0 == 0.0 is true and cannot tell the two
     * zeros apart.
     */
    private static final String NEGATIVE_ZERO = "-0.0";
    private static final String MATH_IF_TAG = "if";
    private static final String MATH_IN_TAG = "in";

    // Symbols
    private static final char LESS_THAN = '<';
    private static final char GREATER_THAN = '>';
    private static final char EQUAL_TO = '=';
    private static final char NOT = '!';
    private static final char AND = '&';
    private static final char OR = '|';

    /**
     * Returned as text by the if, in and table helpers whenever a formula or its data cannot be
     * used.
     */
    private static final String ERROR_TAG = "#";
    private static final String ROUNDING_PATTERN = "#";
    /**
     * DecimalFormat patterns: "#." followed by N "#" keeps at most N fraction digits, and the MAX
     * pattern keeps 14.
     */
    private static final String ROUNDING_PATTERN_START = "#.";
    private static final String ROUNDING_PATTERN_MAX = "#.##############";
    private static final String BLANK = "";

    private CalculatedFieldMathUtils(){}

    /**
     * To check whether the string is a signed decimal number.
     * @param str
     * @return true if it is a number
     */
    public static boolean validateForNumbers(String str) {
        if(Strings.isNullOrEmpty(str))
            return false;
        str = str.trim();
        // Optional sign, then digits with an optional fraction, or a fraction alone. "12", "-3."
        // and ".5" pass; "1e5", "." and a whitespace-only string (which trims to "") fail.
        String regex = "^[+-]?((\\d+(\\.\\d*)?)|(\\.\\d+))$";
        return str.matches(regex);
    }

    /**
     * This method will send back the result if it is right else will send a max value to say invalid operation.
     */
    public static double eval(final String str) {
        // The anonymous object keeps the cursor: pos is the index of ch, and ch is -1 past the
        // end. Every parse method expects ch to already hold the next unread character.
        return new Object() {
            int pos = -1, ch;

            void nextChar() {
                if (++pos < str.length())
                    ch = str.charAt(pos);
                else
                    ch = -1;
            }

            // Skips spaces and then consumes ch only when it matches. Spaces are therefore allowed
            // before any token but not inside a number or a name.
            boolean findOperation(int charToFind) {
                while (ch == ' ')
                    nextChar();
                if (ch == charToFind) {
                    nextChar();
                    return true;
                }
                return false;
            }


            // Grammar Parsing

            double parse() {
                nextChar();
                double x = parseExpression();
                // Leftover input counts as a failure. For "2 3", parsing stops at the 3, so pos is
                // 2, which is less than 3, and the result is MAX_VALUE.
                if (pos < str.length())
                    return Double.MAX_VALUE;
                return x;
            }

            // Grammar:
            // expression = term | expression `+` term | expression `-` term | expression `&` term | expression `|` term
            // term = factor | term `*` factor | term `/` factor | term `%` factor
            // factor = `+` factor | `-` factor | `(` expression `)`
            //        | number | functionName factor | factor `^` factor

            double parseExpression() {
                // & and | cast both sides to int and apply bitwise operations, which work as AND
                // and OR on 1 and 0 (1 & 0 = 0). They share precedence with + and - and run left
                // to right, so "1 + 1 & 1" is 2 & 1 = 0.
                double x = parseTerm();
                for (; ; ) {
                    if (findOperation('+')) x += parseTerm(); // addition
                    else if (findOperation('-')) x -= parseTerm(); // subtraction
                    else if (findOperation('&'))     x = (int)x & (int)parseTerm(); // logical &
                    else if (findOperation('|'))     x = (int)x | (int)parseTerm(); // logical |
                    else return x;
                }
            }

            double parseTerm() {
                double x = parseFactor();
                for (; ; ) {
                    // % is Java's floating remainder, whose sign follows the dividend: -7 % 3 =
                    // -1.
                    if (findOperation('*')) x *= parseFactor(); // multiplication
                    else if (findOperation('/')) x /= parseFactor(); // division
                    else if (findOperation('%')) x %= parseFactor();
                    else return x;
                }
            }

            // These names are parsed as name "(" first-factor second-expression ")". Every other
            // name takes one factor.
            private boolean isTwoParameterNeeded(String func) {
                return  func.equalsIgnoreCase(IEEE_REMAINDER)
                        || func.equalsIgnoreCase(LOG)
                        || func.equalsIgnoreCase(MAX)
                        || func.equalsIgnoreCase(MIN)
                        || func.equalsIgnoreCase(POW)
                        || func.equalsIgnoreCase(ROUND);
            }

            // Change of base: log(p1)/log(p2) gives the logarithm of p1 in base p2, for example
            // about 3 for (8, 2). Base 1 makes log2 zero and returns NaN. Base 0 or an infinite
            // base returns NaN unless p1 is 1. For (1, 0.5), 0/-0.69 gives -0.0, which is reported
            // as 0.
            private double calculateLog(double parameter1, double parameter2) {
                double log1 = Math.log(parameter1);
                double log2 = Math.log(parameter2);
                if(Double.compare(log2, 0.0D) != 0 &&
                        (Double.compare(log1, 0.0D) == 0
                                ||
                                ((Double.compare(log2, Double.NEGATIVE_INFINITY) != 0 &&
                                        Double.compare(log2, Double.POSITIVE_INFINITY) != 0))))
                {
                    double result = log1 / log2;
                    // Report a negative zero result as plain zero.
                    if(Double.toString(result).equals(NEGATIVE_ZERO))
                        result = 0.0D;
                    return result;
                }
                else
                    return Double.NaN;
            }

            double parseFactor() {
                if (findOperation('+')) return parseFactor(); // unary plus
                if (findOperation('-')) return -parseFactor(); // unary minus

                double x;
                // startPos is the index of the token's first character, since pos already points
                // at ch. Unary signs and leading spaces have been consumed by this point.
                int startPos = this.pos;
                if (findOperation('(')) { // parentheses
                    x = parseExpression();
                    // A missing ")" is not an error: "(2+3" gives 5.
                    findOperation(')');
                } else if(findOperation(',')) { // if , comes after (, solve it like (
                    x = parseExpression();
                } else if ((ch >= '0' && ch <= '9') || ch == '.') { // numbers
                    // Digits and dots are gathered together, and parseDouble then rejects a
                    // malformed number: "1.2.3" gives MAX_VALUE.
                    while ((ch >= '0' && ch <= '9') || ch == '.')
                        nextChar();
                    try {
                        x = Double.parseDouble(str.substring(startPos, this.pos));
                    } catch (NumberFormatException e) {
                        return Double.MAX_VALUE;
                    }
                } else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) { // functions
                    // Names may contain the digits 0 and 1 so that "log10" is read as one name.
                    while ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                            || ch == '0' || ch == '1')
                        nextChar();

                    String func = str.substring(startPos, this.pos);
                    boolean isTwoParameterNeeded = isTwoParameterNeeded(func);

                    if(isTwoParameterNeeded)
                        findOperation('(');
                    // A one-argument function takes the next factor, so "sqrt 16" and "sqrt(16)"
                    // both give 4. For two-argument functions the first argument is also a single
                    // factor, so a compound first argument needs its own parentheses.
                    x = parseFactor();
                    double y = isTwoParameterNeeded ? parseExpression() : Double.MAX_VALUE;
                    if (isTwoParameterNeeded)
                        findOperation(')');

                    if(func.equalsIgnoreCase("abs"))
                        x = Math.abs(x);
                    else if(func.equalsIgnoreCase("ceiling") || func.equalsIgnoreCase("ceil"))
                        x = Math.ceil(x);
                    else if(func.equalsIgnoreCase("exp"))
                        x = Math.exp(x);
                    else if(func.equalsIgnoreCase("floor"))
                        x = Math.floor(x);
                    else if(func.equalsIgnoreCase("sqrt"))
                        x = Math.sqrt(x);
                    else if(func.equalsIgnoreCase("truncate"))
                        x = (long) x;
                    else if(func.equalsIgnoreCase("sin"))
                        x = Math.sin(x);
                    else if(func.equalsIgnoreCase("cos"))
                        x = Math.cos(x);
                    else if(func.equalsIgnoreCase("tan"))
                        x = Math.tan(x);
                    else if(func.equalsIgnoreCase("asin"))
                        x = Math.asin(x);
                    else if(func.equalsIgnoreCase("acos"))
                        x = Math.acos(x);
                    else if(func.equalsIgnoreCase("atan"))
                        x = Math.atan(x);
                    else if(func.equalsIgnoreCase("sign"))
                        x = x > 0 ? 1.0 : (x < 0 ? -1.0 : x);
                    else if(func.equalsIgnoreCase("log10"))
                        x = Math.log10(x);

                    // Functions taking 2 inputs
                    else if(func.equalsIgnoreCase(IEEE_REMAINDER))
                        x = Math.IEEEremainder(x, y);
                    else if(func.equalsIgnoreCase(MAX))
                        x = Math.max(x, y);
                    else if(func.equalsIgnoreCase(MIN))
                        x = Math.min(x, y);
                    else if(func.equalsIgnoreCase(POW))
                        x = Math.pow(x, y);
                    else if(func.equalsIgnoreCase(ROUND))
                        x = roundTillSpecificDigit(x, (int) y);
                    else if(func.equalsIgnoreCase(LOG))
                        x = calculateLog(x, y);
                    else
                        return Double.MAX_VALUE;
                }
                else
                    return Double.MAX_VALUE;

                // ^ applies to the finished factor and recurses on the right, so it groups right
                // to left: 2^3^2 = 2^9 = 512. A unary minus wraps the power: -2^2 = -4.
                if (findOperation('^')) x = Math.pow(x, parseFactor()); // exponentiation
                return x;
            }
        }.parse();
    }

    /**
     * To wrap and solve if condition. If it contains more condition, it can work if it is
     * 2 or more depth of if method.
     * if(2 == 1, 't1', if(1 == 1, 't2', 'f2'))
     *  -->  t1
     * if(2 == 1, 't1', if(2 == 1, 't2', 'f2'))
     *  -->  f2
     */
    public static String solveCustomMathFunction(String expression) {
        // Dispatches on the raw prefix, with no spaces or brackets stripped. Any other start
        // returns null.
        if (expression.startsWith(MATH_IF_TAG)) {
            return solveIfFunction(expression);
        } else if (expression.startsWith(MATH_IN_TAG)) {
            return solveInFunction(expression);
        }
        return null;
    }

    private static String solveIfFunction(String expression) {
        // if (x, y, z)
        List<String> parameters = parseBasedOnComma(expression, 2);
        if (parameters.size() != 3) {
            return ERROR_TAG;
        }
        boolean isItTrue = calculateLogic(parameters.get(0));
        String result = isItTrue ? parameters.get(1) : parameters.get(2);
        return result.replace("'", BLANK);
    }

    /**
     * Splits the text between startPoint+1 and the last character (taken as the closing bracket)
     * at commas outside parentheses, keeping spaces. "if(a>1,'x','y')" with startPoint 2 gives
     * [a>1, 'x', 'y']. Commas inside quotes still split, and an unmatched ")" makes ArrayDeque.pop
     * throw NoSuchElementException.
     */
    private static List<String> parseBasedOnComma(String expression, int startPoint) {
        List<String> parameters = new ArrayList<>();
        Deque<Character> stack = new ArrayDeque<>();
        int prevPoint = startPoint + 1;
        int index = prevPoint;
        for (; index  < expression.length() -1; index++) {
            char tempChar = expression.charAt(index);
            if (tempChar == '(') {
                stack.push(tempChar);
            } else if (tempChar == ')') {
                stack.pop();
            } else if (tempChar == ',' && stack.isEmpty()) {
                parameters.add(expression.substring(prevPoint, index));
                prevPoint = index + 1;
            }
        }
        parameters.add(expression.substring(prevPoint, index));
        return parameters;
    }

    /**
     * Scans right to left, pushing ")" and popping on "(". What remains are closing brackets that
     * belong to enclosing groups. That many characters are cut from the end, the rest is evaluated
     * as an in(...) call, and the brackets are put back: "in(3,1,3))" becomes "1)".
     */
    private static String getExtraBrackets(String str) {
        Deque<Character> bracketStack = new ArrayDeque<>();
        for (int i = str.length() - 1; i >= 0; i--) {
            Character temp = str.charAt(i);
            if (temp == ')') {
                bracketStack.push(temp);
            } else if (temp == '(') {
                bracketStack.pop();
            }
        }
        StringBuilder builder = new StringBuilder();
        while (!bracketStack.isEmpty()) {
            builder.append(bracketStack.pop());
        }
        String toAppend = builder.toString();
        int removalOfBracketIndex = toAppend.length();
        StringBuilder toSend = new StringBuilder();
        String finalValueToEvaluate = str.substring(0,
                str.length() - removalOfBracketIndex);
        toSend.append(getInResult(finalValueToEvaluate));
        if (!Strings.isNullOrEmpty(builder.toString())) {
            toSend.append(builder);
        }
        return toSend.toString();
    }

    /**
     * Turns every in(...) call into 1 or 0 and evaluates the resulting arithmetic. Text before an
     * "in" within each &/| segment is copied unchanged; from the "in" to the next & or | the
     * segment is handed to getExtraBrackets. "(in(2,1,2))" becomes "(1)", giving True, and
     * "in(2,1,2)&in(5,1,2)" becomes "1&0", giving False.
     */
    private static String solveInFunction(String expression) {
        StringBuilder valueToEvaluate = new StringBuilder();
        // The doubled operators are collapsed to the single characters that eval and the splitting
        // loop recognise.
        expression = expression.replace("&&", "&");
        expression = expression.replace("||", "|");
        expression = expression.replace("==", "=");
        int startPointer = 0;
        int indexPointer = startPointer;
        boolean isInFoundFlag = false;
        char tempChar;
        for (; indexPointer < expression.length(); indexPointer++) {
            tempChar = expression.charAt(indexPointer);
            if (tempChar == '&' || tempChar == '|') {
                valueToEvaluate.append(getExtraBrackets(expression.substring(startPointer, indexPointer)));
                valueToEvaluate.append(tempChar);
                startPointer = indexPointer + 1;
                isInFoundFlag = false;
            } else {
                if (tempChar == 'i' &&  expression.charAt(indexPointer + 1) == 'n') {
                    isInFoundFlag = true;
                } else if (!isInFoundFlag) {
                    valueToEvaluate.append(tempChar); // copy characters preceding the in(...) call
                    startPointer++;
                }
            }
        }
        valueToEvaluate.append(getExtraBrackets(expression.substring(startPointer, indexPointer)));
        double value = eval(valueToEvaluate.toString());
        // Only exact 1 or 0 map to True or False; a parse failure (MAX_VALUE) or any other value
        // gives "#".
        if (Double.compare(value, 1) == 0) {
            return TRUE;
        } else if (Double.compare(value, 0) == 0) {
            return FALSE;
        } else {
            return ERROR_TAG;
        }
    }

    /**
     * The first argument is the value searched for. The match compares Double.toString forms, so 2
     * and 2.0 match and NaN matches NaN, which == would not allow.
     */
    private static String getInResult(String str) {
        List<String> parameters = parseBasedOnComma(str, 2);
        if (parameters.isEmpty())
            return null;
        boolean isItInThere = false;
        double firstParameter = eval(parameters.get(0));
        for (int i = 1; i < parameters.size(); i++) {
            double temp = eval(parameters.get(i));
            if (Double.toString(firstParameter).equals(Double.toString(temp))) {
                isItInThere = true;
                break;
            }
        }
        if (isItInThere)
            return "1";
        else
            return "0";
    }

    /**
     * Splits the condition at & and |, reduces each piece that contains a comparison to 1 or 0,
     * rejoins them, and evaluates the result. "2 == 1 || 1 < 3" becomes "0|1", which gives 1 and
     * so true. Any result other than exactly 1, including a parse failure, is false.
     */
    private static boolean calculateLogic(String expression) {
        StringBuilder valueToEvaluate = new StringBuilder();
        expression = expression.replace("&&", "&");
        expression = expression.replace("||", "|");
        expression = expression.replace("==", "=");
        int indexPointer;
        int startPointer = 0;
        char tempChar;
        for (indexPointer = 0; indexPointer < expression.length(); indexPointer++) {
            tempChar = expression.charAt(indexPointer);
            if (tempChar == '&' || tempChar == '|') {
                String rawFormula = expression.substring(startPointer, indexPointer);
                valueToEvaluate.append(checkAndGetComparisionValue(rawFormula));
                valueToEvaluate.append(tempChar);
                startPointer = indexPointer + 1;
            }
        }

        valueToEvaluate.append(checkAndGetComparisionValue(expression.substring(startPointer,
                indexPointer)));
        double evaluateValue = eval(valueToEvaluate.toString());

        if (Double.compare(evaluateValue, 1) == 0) {
            return true;
        } else {
            return false;
        }
    }

    private static String checkAndGetComparisionValue(String expression) {
        // Pieces without <, >, = or ! are passed through as plain arithmetic.
        if (expression.contains(String.valueOf(LESS_THAN))
                || expression.contains(String.valueOf(GREATER_THAN))
                    || expression.contains(String.valueOf(EQUAL_TO))
                    || expression.contains(String.valueOf(NOT))) {
            return getValue(expression);
        }
        return expression;
    }

    /**
     * Splits at the first comparison character, or at two characters when "=" follows, as in ">=",
     * "<=" and "!=". Each side is evaluated separately, and the piece is replaced by 1 or 0.
     * Opening brackets still open on the left are moved in front of the result, and unmatched
     * closing brackets on the right are moved after it: "(2 > 1)" becomes "(1)".
     */
    private static String getValue(String expression) {
        StringBuilder leftStringBuilder = new StringBuilder();
        Deque<Character> bracketStack = new ArrayDeque<>();
        StringBuilder comparisionBuilder = new StringBuilder();
        double leftNumericValue = 0;
        char tempChar;
        int indexPointer = 0;
        for (; indexPointer < expression.length(); indexPointer++) {
            tempChar = expression.charAt(indexPointer);
            if (tempChar == '(') {
                bracketStack.push(tempChar);
            } else if (tempChar == ')') {
                bracketStack.pop();
            } else if (isItComparisionOperator(tempChar)) {
                int index = 0;
                while (true) {
                    if (bracketStack.isEmpty()) {
                        break;
                    }
                    leftStringBuilder.append(bracketStack.pop());
                    index++;
                }
                leftNumericValue = eval(expression.substring(index, indexPointer));
                comparisionBuilder.append(tempChar);
                break;
            }
        }
        if (expression.charAt(indexPointer + 1) == '=') {
            comparisionBuilder.append('=');
            indexPointer++;
        }
        double rightNumericValue;

        String restOfFormula = expression.substring(indexPointer + 1);
        int lengthOfRestOfFormula = restOfFormula.length();
        for (int i = restOfFormula.length() - 1; i >= 0; i--) {
            Character temp = restOfFormula.charAt(i);
            if (temp == ')') {
                bracketStack.push(temp);
            } else if (temp == '(') {
                bracketStack.pop();
            }
        }
        StringBuilder builder = new StringBuilder();
        while (!bracketStack.isEmpty()) {
            builder.append(bracketStack.pop());
            lengthOfRestOfFormula--;
        }
        String finalValueToEvaluate = restOfFormula.substring(0, lengthOfRestOfFormula);
        rightNumericValue = eval(finalValueToEvaluate);
        String value = compareValue(comparisionBuilder.toString(), leftNumericValue,
                rightNumericValue);
        // An operator compareValue does not know, such as "!" alone, leaves the piece unchanged
        // for eval.
        if (value == null) {
            return expression;
        }
        leftStringBuilder.append(getIntValueForBoolean(value));
        leftStringBuilder.append(builder);
        return leftStringBuilder.toString();
    }

    /**
     * Anything other than "True", ignoring case, counts as 0.
     */
    private static int getIntValueForBoolean(String str) {
        if (str.equalsIgnoreCase(TRUE)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Double.compare treats NaN as equal to NaN and -0.0 as less than 0.0, unlike the primitive
     * operators. null marks an unknown operator.
     */
    private static String compareValue(String operator, double leftValue, double rightValue) {
        switch (operator) {
            case "=" :
                if (Double.compare(leftValue, rightValue) == 0) {
                    return TRUE;
                } else {
                    return FALSE;
                }
            case ">" :
                if (Double.compare(leftValue, rightValue) > 0) {
                    return TRUE;
                } else {
                    return FALSE;
                }

            case "<" :
                if (Double.compare(leftValue, rightValue) < 0) {
                    return TRUE;
                } else {
                    return FALSE;
                }
            case ">=" :
                if (Double.compare(leftValue, rightValue) >= 0) {
                    return TRUE;
                } else {
                    return FALSE;
                }

            case "<=" :
                if (Double.compare(leftValue, rightValue) <= 0) {
                    return TRUE;
                } else {
                    return FALSE;
                }

            case "!=" :
                if (Double.compare(leftValue, rightValue) != 0) {
                    return TRUE;
                } else {
                    return FALSE;
                }

            default:
                return null;
        }
    }

    private static boolean isItComparisionOperator(char tempChar) {
        return tempChar ==  EQUAL_TO || tempChar == LESS_THAN || tempChar == GREATER_THAN
                || tempChar == NOT;
    }

    public static String roundToFourteenDecimals(double uncheckedDec) {
        // Infinities are returned directly, because DecimalFormat writes them with its own symbol,
        // which Double.valueOf cannot read back.
        if (Double.compare(uncheckedDec, Double.POSITIVE_INFINITY) == 0
                || Double.compare(uncheckedDec, Double.NEGATIVE_INFINITY) == 0)
            return Double.toString(uncheckedDec);
        // US symbols guarantee a "." separator that Double.valueOf can parse. 0.1+0.2 =
        // 0.30000000000000004 formats as "0.3". Whole numbers come back as, for example, "5.0".
        DecimalFormat df = new DecimalFormat(ROUNDING_PATTERN_MAX, DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format(uncheckedDec)).toString();
    }

    private static double roundTillSpecificDigit(double uncheckedNumber, int digit) {
        // NaN is detected by its string form because NaN never compares equal to itself.
        if(Double.compare(uncheckedNumber, Double.POSITIVE_INFINITY) == 0
                || Double.compare(uncheckedNumber, Double.NEGATIVE_INFINITY) == 0
                || Double.toString(uncheckedNumber).equals(Double.toString(Double.NaN)))
            return uncheckedNumber;
        // Round till specific digit
        StringBuilder builder = new StringBuilder(ROUNDING_PATTERN_START);
        // A digit count of 0 or less leaves the pattern as "#.", which rounds to a whole number.
        // DecimalFormat's default rounding is HALF_EVEN.
        for (int i = 0; i < digit; i++) {
            builder.append(ROUNDING_PATTERN);
        }
        return Double.valueOf(new DecimalFormat(builder.toString(), DecimalFormatSymbols.getInstance(Locale.US)).format(uncheckedNumber));
    }

    public static boolean checkForCustomMathFunctions(String str) {
        // Every "(" is removed, not just leading ones, so "((if(...)" is detected; leading spaces
        // are not removed.
        str = removeStartBracket(str);
        if (str.startsWith(MATH_IF_TAG) || str.startsWith(MATH_IN_TAG)) {
            return true;
        }
        return false;
    }

    private static String removeStartBracket(String str) {
        return str.replace("(", "");
    }

    /**
     * To calculate ColumnSum, ColumnMax, ColumnMin or ColumnAvg over a column of the table data.
     * @param columnFunction the column function name with its opening bracket
     * @param formattedData the table rows as a JSON array
     * @param expression contains the quoted column key
     * @return the result, or the error tag
     */
    public static String tableCalculation(String columnFunction, String formattedData, String expression) {
        // The column key is the text between the first two single quotes. A missing or empty key
        // gives "#".
        int firstIndex = expression.indexOf("'");
        int secondIndex = expression.indexOf("'", firstIndex + 1);
        List<Double> values = new ArrayList<>();
        if (firstIndex < 0 || secondIndex < 0 || secondIndex - firstIndex == 1) {
            return ERROR_TAG;
        }
        String key = expression.substring(firstIndex + 1, secondIndex);

        JSONArray formattedDataInArrayForm;
        try {
            formattedDataInArrayForm = new JSONArray(formattedData);
            // Cells that are missing or not numeric are skipped without error. A malformed array
            // or a non-object row gives "#".
            for (int i = 0; i < formattedDataInArrayForm.length(); i++) {
                JSONObject containerRowIdObject = formattedDataInArrayForm.getJSONObject(i);
                String tempValue = getValueFor(containerRowIdObject, key);
                if(!Strings.isNullOrEmpty(tempValue) && validateForNumbers(tempValue))
                    values.add(Double.parseDouble(tempValue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERROR_TAG;
        }

        String result;
        // Spaces are removed from the name, so "ColumnSum (" also matches. With no values, Sum
        // gives "0.0", Max and Min give "#", and Avg gives "NaN" (0.0/0).
        switch (columnFunction.replace(" ", "")) {
            case "ColumnSum(":
                result = calculateSum(values);
                break;
            case "ColumnMax(":
                result = values.isEmpty() ? ERROR_TAG : findMax(values);
                break;
            case "ColumnMin(":
                result = values.isEmpty() ? ERROR_TAG : findMin(values);
                break;
            case "ColumnAvg(":
                result = calculateAvg(values);
                break;
            default:
                return ERROR_TAG;
        }
        return result;
    }

    private static String getValueFor(JSONObject containerJSONObject, String key) {
        try {
            // getString throws JSONException for a missing key; it is logged here and turned into
            // null.
            return containerJSONObject.getString(key);
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \"" + e + "\"");
        }
        return null;
    }

    public static String calculateSum(List<Double> values) {
        double sum = 0;
        for (double val : values) {
            sum += val;
        }
        // Results use Double's string form: summing 1 and 2 gives "3.0".
        return sum + BLANK;
    }

    public static String findMax(List<Double> values) {
        // Starts from the first element, so an empty list throws; tableCalculation checks for this
        // before calling.
        double max = values.get(0);
        for (double val : values) {
            if (Double.compare(max, val) < 0) {
                max = val;
            }
        }
        return max + BLANK;
    }

    public static String findMin(List<Double> values) {
        double min = values.get(0);
        for (double val : values) {
            if (Double.compare(min, val) > 0) {
                min = val;
            }
        }
        return min + BLANK;
    }

    public static String calculateAvg(List<Double> values) {
        double sumAsDouble = Double.parseDouble(calculateSum(values));
        String avgAsString = (sumAsDouble / values.size()) + BLANK;
        if (avgAsString.substring(avgAsString.indexOf(".")).length() >= 14) {
            return avgAsString + avgAsString.substring(avgAsString.length() - 1);
        }
        return avgAsString;
    }
}
