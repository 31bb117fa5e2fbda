/*
 * Plain holder for an obligation's reference, text, likelihood and consequence codes, topic and
 * name lists, and status, whose identity rests on obligationID alone.
 */
package com.quaritra.compliance.androidv17.structures;

import java.util.ArrayList;
import java.util.List;

 public class ObligationObject
        {
            public String obligationID;
            public String ref;
            public String description;
            public int likelihoodCode;
            public int consequenceCode;
            public List<String> topics = new ArrayList<>();
            public List<String> name = new ArrayList<>();
            public int status;


            /**
             * Objects with the same obligationID are equal even if every other field differs, so
             * sets and maps keep one entry per ID; obligationID must be non-null here and in
             * hashCode.
             */
            public boolean equals(final Object obj) {
                if (obj == this)
                    return true;
                if (obj == null || getClass() != obj.getClass())
                    return false;

                ObligationObject other = (ObligationObject)obj;

                return obligationID.equals(other.obligationID);
            }

            public int hashCode() {
                return obligationID.hashCode();
            }

        }
