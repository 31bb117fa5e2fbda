/*
 * Connects an AuditeeDetailsFragment to its inflated layout. The constructor looks up each widget
 * by resource id, casts it and stores it in the fragment's fields, and wires the barcode scan
 * button's click to the fragment's scanBarcode method. unbind reverses this by nulling every field
 * and detaching the listener, and it may run only once per binding.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class AuditeeDetailsFragment_ViewBinding implements Unbinder {
  private AuditeeDetailsFragment target;

  /**
   * Kept apart from target.barcodeScanBtn so that unbind can still detach the click listener after
   * the fragment's field has been nulled.
   */
  private View barcodeScanView;

  @UiThread
  public AuditeeDetailsFragment_ViewBinding(final AuditeeDetailsFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, quoting the given field description, when the id
    // is absent from source or the view has another type. A layout missing any of these ids
    // therefore fails here rather than on first use.
    target.companyValue = Utils.findRequiredViewAsType(source, R.id.company_value, "field 'companyValue'", TextView.class);
    target.auditeeNameValue = Utils.findRequiredViewAsType(source, R.id.auditee_name_value, "field 'auditeeNameValue'", EditText.class);
    barcodeScanView = Utils.findRequiredView(source, R.id.barcode_scan_button, "field 'barcodeScanBtn' and method 'scanBarcode'");
    target.barcodeScanBtn = Utils.castView(barcodeScanView, R.id.barcode_scan_button, "field 'barcodeScanBtn'", Button.class);
    // The debouncing listener lets one click through until the main thread has run a queued reset,
    // so a quick double tap calls scanBarcode once.
    barcodeScanView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.scanBarcode();
      }
    });
    target.barcodeVerifyBtn = Utils.findRequiredViewAsType(source, R.id.barcode_verify_button, "field 'barcodeVerifyBtn'", Button.class);
    target.barcodeValue = Utils.findRequiredViewAsType(source, R.id.barcode_value, "field 'barcodeValue'", TextView.class);
    target.descriptionValue = Utils.findRequiredViewAsType(source, R.id.description_value, "field 'descriptionValue'", EditText.class);
    target.stateValue = Utils.findRequiredViewAsType(source, R.id.state_value, "field 'stateValue'", EditText.class);
    target.cityValue = Utils.findRequiredViewAsType(source, R.id.city_value, "field 'cityValue'", EditText.class);
    target.addressValue = Utils.findRequiredViewAsType(source, R.id.address_value, "field 'addressValue'", EditText.class);
    target.postcodeValue = Utils.findRequiredViewAsType(source, R.id.postcode_value, "field 'postcodeValue'", EditText.class);
    target.phoneValue = Utils.findRequiredViewAsType(source, R.id.phone_value, "field 'phoneValue'", EditText.class);
    target.spinnerCountry = Utils.findRequiredViewAsType(source, R.id.country_value, "field 'spinnerCountry'", Spinner.class);
    target.auditeeNameTitle = Utils.findRequiredViewAsType(source, R.id.auditee_name_title, "field 'auditeeNameTitle'", TextView.class);
    target.auditeeTypeTitle = Utils.findRequiredViewAsType(source, R.id.entity_type_title, "field 'auditeeTypeTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuditeeDetailsFragment target = this.target;
    // A second call finds target already null and throws, so each binding can be released just
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.companyValue = null;
    target.auditeeNameValue = null;
    target.barcodeScanBtn = null;
    target.barcodeVerifyBtn = null;
    target.barcodeValue = null;
    target.descriptionValue = null;
    target.stateValue = null;
    target.cityValue = null;
    target.addressValue = null;
    target.postcodeValue = null;
    target.phoneValue = null;
    target.spinnerCountry = null;
    target.auditeeNameTitle = null;
    target.auditeeTypeTitle = null;

    // The anonymous listener holds the fragment, so clearing it stops the button from keeping the
    // fragment reachable.
    barcodeScanView.setOnClickListener(null);
    barcodeScanView = null;
  }
}
