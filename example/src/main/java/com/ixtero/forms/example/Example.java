/*
 * Shows the whole engine at work on one form. Retrieval builds the form and its context,
 * submission sends the form content with that context, and the submission's response code picks
 * the next page. Each stage feeds the next, so the calls must run in this order.
 */
package com.ixtero.forms.example;

import com.ixtero.forms.Provider;
import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.pageflow.NextPage;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.FormRequest;
import com.ixtero.forms.api.submission.FormSubmission;
import com.ixtero.forms.api.submission.FormSubmissionResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one form through the engine, from the configuration directory it is started in (see
 * config/): retrieves the 'patient-visit' form through the 'patient-visit' pipeline, submits it
 * through the 'patient-visit' stack and asks the 'patient-visit' page flow for the next page.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The provider is loaded by class name, so the engine is found at run time rather than
        // linked directly.
        Provider provider = Provider.getProvider("com.ixtero.forms.engine.QFormsProvider");

        // The request: context properties, and the patient as XML data the pipeline reads as
        // 'context:patient'.
        Map context = new HashMap();
        context.put("ward", "W3");
        context.put("clinician", "Dr Mere Tane");
        Map requestData = new HashMap();
        requestData.put("patient", provider.getXMLDocumentFactory().createXMLContent(
                "<patient><name>Jane Doe</name><nhi>ZAB1234</nhi></patient>"));

        // The fourth argument is the form id and the sixth the retrieval id. The fifth gets the
        // same 'patient-visit' value.
        FormRequest request = provider.getFormRequestFactory().createFormRequest("example",
                InetAddress.getLoopbackAddress(), "session-1", "patient-visit", "patient-visit",
                "patient-visit", context, requestData);
        Form form = provider.getRetrievalEngine().getForm(request);

        System.out.println("== Form '" + form.getId() + "' through pipeline 'patient-visit'");
        System.out.println(toText(form.getContent()));
        // 'nhi' and 'ward-name' are not in the request's context map, so these values come from
        // the retrieved form's context.
        System.out.println("Context: nhi=" + form.getContext().get("nhi") + ", ward-name="
                + form.getContext().get("ward-name"));

        // Passing the form's context lets the stack see every value retrieval placed there.
        FormSubmission submission = provider.getFormSubmissionFactory().createFormSubmission(
                "patient-visit", form.getContent(), form.getContext());
        FormSubmissionResult result = provider.getSubmissionEngine().submit(submission);

        System.out.println();
        System.out.println("== Submission through stack 'patient-visit'");
        System.out.println("Succeeded: " + result.succeeded());
        System.out.println("Response code: " + result.getResponseCode());
        System.out.println("Errors: " + result.getErrors());

        // The response code is passed on as it is, even when the stack returned none.
        NextPage nextPage = provider.getPageFlowEngine().getNextPage("patient-visit",
                result.getResponseCode(), form.getContext());

        System.out.println();
        System.out.println("== Next page from page flow 'patient-visit'");
        System.out.println(nextPage);
    }

    /**
     * Writes the content into a memory buffer, then decodes the bytes as UTF-8.
     */
    private static String toText(Content content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        content.writeToStream(out);
        return out.toString("UTF-8");
    }
}
