/*
 * Shows a computed answer whose formula is held in the answer's advancedSettings string, and keeps
 * the stored answer value in step with what is shown. createView builds a bold title label, with a
 * guidance icon when there is guidance text. Column formulas are evaluated at once, while currency
 * formulas only prefetch rates; after that, recalculation is driven from outside through
 * valuesUpdated. setResult first replaces Answer('...') references with sibling answer values,
 * then picks custom math functions, an online currency lookup or plain arithmetic. Results and
 * failures both go through saveValue, with failures stored behind a leading "#" so
 * checkForErrorMessage shows them in red when the view is built again.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.utils.CalculatedFieldMathUtils;
import com.quaritra.compliance.androidv17.structures.Currencies;
import com.quaritra.compliance.androidv17.sync.CurrenciesRequest;
import com.quaritra.compliance.androidv17.utils.InternetConnection;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.List;

public class CalculatedFieldAnswerView extends AnswerView implements View.OnClickListener {

    /**
     * Created in createView, and written by every display and error method, so none of them may
     * run before createView.
     */
    private TextView responseValueText;
    /**
     * While true, valuesUpdated skips recalculation; resetValue raises it for 100 ms so an update
     * arriving right after a reset does not refill the field.
     */
    private boolean isBusy = false;

    private static final String NUMERIC_VALUE_TAG = "NumericValue(";

    private static final String START_BRACKET = "(";

    private static final String ANSWER_TAG = "Answer('";

    private static final String ANSWER_END_TAG = "')";

    private static final String TRAILING_ZERO = ".0";

    private static final String CURRENCY_TAG = "CurrencyRate(";

    /**
     * Prefix marking a saved value as an error message; it also marks failed results from the
     * custom-function and table calculations.
     */
    private static final String ERROR_TAG = "#";

    public CalculatedFieldAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
    }

    @Override
    public void onClick(View view) {
        AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.confirmationDialog(this.context.getResources().getString(R.string.syncScreenInfo), this.answer.guidanceInfo, this.context);
    }

    private void setBusy() {
        isBusy = true;
        // The Handler is bound to the calling thread's looper and clears the flag 100 ms later.
        new Handler().postDelayed(() -> isBusy = false, 100);
    }

    @Override
    public void applyReadOnly() {
    }

    @Override
    public void resetValue() {
        // Clears both the stored value and the label, then blocks recalculation briefly.
        saveValue("");
        displayCalculatedAnswer("");
        setBusy();
    }

    @Override
    protected View createView() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        responseValueText = new TextView(this.context);
        // Shows the stored value first; the Column evaluation below may then replace it.
        responseValueText.setText(getSpannedStringWithAnswer(this.answer.getAnswerValue()));

        // A guidance text of a single space counts as no guidance, so no icon is added.
        if (!Strings.isNullOrEmpty(this.answer.guidanceInfo) && !this.answer.guidanceInfo.equals(" ")) {
            ImageView imageView = new ImageView(this.context);
            imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.info_button_black));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            params.setMargins(0, 0, 10, 0);
            linearLayout.addView(imageView, params);
            imageView.setOnClickListener(this);
        }

        linearLayout.addView(responseValueText);

        // A stored value starting with "#" replaces the normal text with the red error message.
        checkForErrorMessage();

        // The Column check comes first, so a formula that holds both kinds is evaluated now.
        // fetchCurrencies(null) only fills the cache that findExchangeRate reads later.
        if (!Strings.isNullOrEmpty(answer.advancedSettings) && answer.advancedSettings.contains("Column"))
            setResult();
        else if (!Strings.isNullOrEmpty(answer.advancedSettings) && answer.advancedSettings.contains(CURRENCY_TAG))
            CurrenciesRequest.getInstance().fetchCurrencies(null);

        return linearLayout;
    }

    /**
     * Entry point for recalculation when other answers change.
     */
    public void valuesUpdated() {
        if (isBusy) {
            return;
        }

        setResult();
    }

    private void setResult() {
        if (Strings.isNullOrEmpty(answer.advancedSettings))
            return;

        String advancedSetting = answer.advancedSettings;
        // getAnswerValues returns "" after reporting an error, which makes every later step skip
        // because each one checks for an empty string.
        if (advancedSetting.contains(ANSWER_TAG))
            advancedSetting = getAnswerValues(advancedSetting);

        // A custom function is solved as a whole; on success advancedSetting becomes null so the
        // currency and arithmetic steps that follow are skipped.
        if (!Strings.isNullOrEmpty(advancedSetting) && CalculatedFieldMathUtils.checkForCustomMathFunctions(advancedSetting)) {
            String solution = CalculatedFieldMathUtils.solveCustomMathFunction(advancedSetting);
            if (solution == null || solution.startsWith(ERROR_TAG)) {
                showErrorMsg();
                return;
            } else {
                displayCalculatedAnswer(solution);
                advancedSetting = null;
            }
        }

        // The currency path always returns here, because its result arrives later through
        // getCurrency and showCurrencyResult. Companies with a parentCompanyId get a "not
        // supported" error instead.
        if (!Strings.isNullOrEmpty(advancedSetting) && advancedSetting.contains(CURRENCY_TAG)) {
            if (CmoApplication.getInstance().getCompany().parentCompanyId != null)
                showErrorMsgForCurrency(context.getString(R.string.currencyNotSupported));
            else if (InternetConnection.checkConnection(this.context))
                getCurrency(advancedSetting);
            else
                new AlertDialogs().showNoInternetDialog(this.context);

            return;
        }
        doSimpleMathCalculation(advancedSetting);
    }

    /**
     * Treats Double.MAX_VALUE from eval as failure. NaN is detected by comparing strings, because
     * NaN never equals itself with ==.
     */
    private void doSimpleMathCalculation(String advancedSetting) {
        if (!Strings.isNullOrEmpty(advancedSetting)) {
            double result = CalculatedFieldMathUtils.eval(advancedSetting);
            if (Double.compare(result, Double.MAX_VALUE) == 0) {
                showErrorMsg();
            } else if (Double.toString(result).equals(Double.toString(Double.NaN))) {
                displayCalculatedAnswer(Double.toString(Double.NaN));
            } else {
                // If rounding gives "5.0", the trailing ".0" is cut and "5" is shown.
                displayCalculatedAnswer(removeDecimalPartIfOnlyZero(CalculatedFieldMathUtils.roundToFourteenDecimals(result)));
            }
        }
    }

    /**
     * The title is the formatted answer text plus ": ", all in bold, and it starts every string
     * shown in the label.
     */
    private SpannableString getSpannedAnswerTitle() {
        String answerTitle = this.formatAnswerText() + ": ";
        SpannableString spannableStringAnswerTitle = new SpannableString(answerTitle);
        spannableStringAnswerTitle.setSpan(new StyleSpan(Typeface.BOLD),
                0,
                answerTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringAnswerTitle;
    }

    private SpannableStringBuilder getSpannedStringWithAnswer(String answer) {
        SpannableStringBuilder spannableStringBuilderAnswer = new SpannableStringBuilder();
        spannableStringBuilderAnswer.append(getSpannedAnswerTitle());
        spannableStringBuilderAnswer.append(answer);

        return spannableStringBuilderAnswer;
    }

    private SpannableStringBuilder getSpannedStringWithError(String error) {
        SpannableStringBuilder spannableStringBuilderError = new SpannableStringBuilder();
        spannableStringBuilderError.append(getSpannedAnswerTitle());
        SpannableString spannableStringError = new SpannableString(error);
        spannableStringError.setSpan(new ForegroundColorSpan(Color.RED),
                0,
                error.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilderError.append(spannableStringError);

        return spannableStringBuilderError;
    }

    /**
     * Repeats until no Answer(' remains, each time replacing the leftmost reference, together with
     * any NumericValue, Column or CurrencyRate wrapper, by its value. Returns "" after showing an
     * error. String.replace swaps every copy of completeString, so repeated references are handled
     * in one pass.
     */
    private String getAnswerValues(String advancedSetting) {
        String answerText;
        String answerValue;
        String completeString;

        while (advancedSetting.contains(ANSWER_TAG)) {
            int start = advancedSetting.indexOf(ANSWER_TAG);
            // Searched from the start of the string, so this relies on every earlier reference
            // having been replaced already.
            int end = advancedSetting.indexOf(ANSWER_END_TAG);
            // The reference must start at index 6 or later, directly after "("; a bare Answer('X')
            // is reported as an invalid expression.
            if (start < 6 || !advancedSetting.substring(start - 1, start).equals(START_BRACKET)) {
                showErrorMsg();
                return "";
            }
            answerText = advancedSetting.substring(start + ANSWER_TAG.length(), end);

            // A missing or unknown answer becomes an empty value, not null.
            answerValue = getAnswerValueForText(answerText) == null ? "" : getAnswerValueForText(answerText);
            completeString = ANSWER_TAG + answerText + ANSWER_END_TAG;

            int beginIndex = start - NUMERIC_VALUE_TAG.length();
            // Example: for "NumericValue(Answer('Qty'))*2" with Qty = 3, the whole wrapper is
            // replaced to give "3*2". A non-numeric value stops with an error instead.
            if (beginIndex >= 0 && advancedSetting.substring(beginIndex, beginIndex + NUMERIC_VALUE_TAG.length()).equals(NUMERIC_VALUE_TAG)) {
                if (!checkForNumbers(answerValue, answerText))
                    return "";

                displayCalculatedAnswer("");
                completeString = NUMERIC_VALUE_TAG + ANSWER_TAG + answerText + ANSWER_END_TAG + ")";
            }

            int columnIndex = start - 10;
            // Applies when the 10 characters before the reference begin with "Column". The text
            // from "')" up to the next ")" is the column name, and tableCalculation reduces the
            // answer's table to one value.
            if (columnIndex >= 0 && advancedSetting.substring(columnIndex, columnIndex + "Column".length()).equals("Column")) {
                if (Strings.isNullOrEmpty(answerValue)) {
                    displayCalculatedAnswer("");
                    return "";
                }

                String functionValue = advancedSetting.substring(columnIndex, start);

                String columnName = advancedSetting.substring(end + ANSWER_END_TAG.length(), advancedSetting.indexOf(")", end + ANSWER_END_TAG.length()));
                answerValue = CalculatedFieldMathUtils.tableCalculation(functionValue, answerValue, columnName);

                if (answerValue.contains(ERROR_TAG)) {
                    showErrorMsg();
                    return "";
                }

                completeString = functionValue + ANSWER_TAG + answerText + ANSWER_END_TAG + columnName + ")";
            }

            beginIndex = start - CURRENCY_TAG.length();
            if (beginIndex >= 0) {
                String function = advancedSetting.substring(beginIndex, beginIndex + CURRENCY_TAG.length());
                // An empty country answer is reported as currency "''" not found.
                if (function.equals(CURRENCY_TAG) && Strings.isNullOrEmpty(answerValue)) {
                    showErrorMsgForCurrency(context.getString(R.string.currencyNotFound, "''"));
                    return "";
                } else if (function.equals(CURRENCY_TAG)) {
                    String exchangeRate = findExchangeRate(answerValue);
                    if (exchangeRate == null) {
                        showErrorMsgForCurrency(context.getString(R.string.currencyNotFound, answerValue));
                        return "";
                    } else if (exchangeRate.equals("")) {
                        displayCalculatedAnswer("");
                    } else {
                        answerValue = exchangeRate;
                        completeString = CURRENCY_TAG + ANSWER_TAG + answerText + ANSWER_END_TAG + ")";
                    }
                } else
                    displayCalculatedAnswer("");
            }

            // Replaces every occurrence at once, so the loop condition moves on to the next
            // distinct reference.
            advancedSetting = advancedSetting.replace(completeString, answerValue);
        }
        return advancedSetting;
    }

    /**
     * Has three outcomes: "" when no currencies are cached, the rate as a string on a
     * case-insensitive country match, and null when nothing matches.
     */
    private String findExchangeRate(String country) {
        List<Currencies> currencies = CurrenciesRequest.getInstance().getCurrencyList();
        if (currencies.isEmpty()) {
            return "";
        }

        for (Currencies currency : currencies) {
            if (currency.country.equalsIgnoreCase(country))
                return currency.exchangeRate + "";
        }

        return null;
    }

    private void getCurrency(final String advancedSetting) {
        // Does not open a second loader if one is already showing.
        if (!LoadingProgressDialog.getInstance().isLoaderShowing())
            LoadingProgressDialog.getInstance().showLoading(context, context.getString(R.string.message_loading));

        CurrenciesRequest.getInstance().fetchCurrencies(new CurrenciesRequest.OnCurrenciesResponseListener() {
            @Override
            public void onSuccessResponse(List<Currencies> currencies) {
                showCurrencyResult(advancedSetting, currencies);
                // The result is written before the loader closes.
                LoadingProgressDialog.getInstance().stopLoading();
            }

            @Override
            public void onFailedResponse(final IOException e) {
                LoadingProgressDialog.getInstance().stopLoading();
                // Failures with no message only close the loader. The dialog is posted through the
                // context, which must be a FragmentActivity.
                if (!Strings.isNullOrEmpty(e.getMessage()))
                    ((FragmentActivity) context).runOnUiThread(() -> new AlertDialogs()
                            .showApiCallErrorDialog(context, e.getMessage()));
            }
        });
    }

    /**
     * Replaces each CurrencyRate(...) in turn, then evaluates the rest as plain arithmetic.
     * Example: "CurrencyRate( X )*10" is matched on the trimmed "X" and replaced in its raw spaced
     * form, giving "<rate>*10". The first unknown country stops with an error.
     */
    private void showCurrencyResult(String advancedSetting, List<Currencies> currencies) {
        boolean found;
        String exchangeRate;
        while (advancedSetting.contains(CURRENCY_TAG)) {
            found = false;
            exchangeRate = "";
            String completeString;
            int tagIndex = advancedSetting.indexOf(CURRENCY_TAG);
            String rawCountry = advancedSetting.substring(tagIndex + CURRENCY_TAG.length(), advancedSetting.indexOf(")", tagIndex));
            String country = rawCountry.trim();
            // There is no break, so if several entries match, the last one's rate is used.
            for (Currencies currency : currencies) {
                if (currency.country.equalsIgnoreCase(country)) {
                    found = true;
                    exchangeRate = currency.exchangeRate + "";
                }
            }
            completeString = CURRENCY_TAG + rawCountry + ")";

            advancedSetting = advancedSetting.replace(completeString, exchangeRate);
            if (!found) {
                showErrorMsgForCurrency(context.getString(R.string.currencyNotFound, country));
                return;
            }
        }
        doSimpleMathCalculation(advancedSetting);
    }

    private void checkForErrorMessage() {
        if (this.answer.getAnswerValue().startsWith(ERROR_TAG)) {
            // substring(1) drops the "#" marker before display.
            responseValueText.setText(getSpannedStringWithError(this.answer.getAnswerValue().substring(1)));
        }
    }

    private String removeDecimalPartIfOnlyZero(String resultString) {
        // Example: "12.0" becomes "12", while "12.05" is returned unchanged.
        return resultString.substring(resultString.length() - TRAILING_ZERO.length()).equals(TRAILING_ZERO) ?
                resultString.substring(0, resultString.length() - TRAILING_ZERO.length()) : resultString;
    }

    /**
     * Looks up a sibling answer of the same question by exact, case-sensitive answer text; the
     * first match wins.
     */
    private String getAnswerValueForText(String answerText) {
        if (Strings.isNullOrEmpty(answerText))
            return null;

        for (AuditAnswerWrapper answerWrapper : this.answer.getQuestion().answers) {
            if (answerWrapper.answerText.equals(answerText)) {
                return answerWrapper.getAnswerValue();
            }
        }

        return null;
    }

    /**
     * On failure the error is both shown and saved with the "#" prefix.
     */
    private boolean checkForNumbers(String answerValue, String answerText) {
        boolean isNumeric = CalculatedFieldMathUtils.validateForNumbers(answerValue);
        if (!isNumeric) {
            responseValueText.setText(getSpannedStringWithError(context.getString(R.string.answerNotNumeric, answerText)));
            saveValue(ERROR_TAG + context.getString(R.string.answerNotNumeric, answerText));
        }
        return isNumeric;
    }

    private void showErrorMsg() {
        responseValueText.setText(getSpannedStringWithError(context.getString(R.string.invalidExpression)));
        saveValue(ERROR_TAG + context.getString(R.string.invalidExpression));
    }

    private void displayCalculatedAnswer(String answer) {
        responseValueText.setText(getSpannedStringWithAnswer(answer));
        // Saves only when the shown value differs from the stored one, so repeated recalculation
        // does not rewrite an unchanged answer.
        if (!answer.equals(this.answer.getAnswerValue())) {
            saveValue(answer);
        }
    }

    private void showErrorMsgForCurrency(String errorMsg) {
        responseValueText.setText(getSpannedStringWithError(errorMsg));
        saveValue(ERROR_TAG + errorMsg);
    }
}
