package com.ixtero.forms.engine.submission;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.ParsedContent;

import java.io.IOException;

/**
 * Holds one response's content and replaces it in place with the parsed result, so later calls
 * reuse that result.
 */
class ResponseParser {

	public ResponseParser(ResponseAnalysis responseAnalysis, Content content) {
		super();
		this.analysis = responseAnalysis;
		this.content = content;
	}

	private Content content;
	final ResponseAnalysis analysis;

	/**
	 * Parse the response. If the content is already parsed, it will not be
	 * parsed again.
	 * 
	 * @return The parsed content object.
	 */
	synchronized ParsedContent parse() throws SubmissionException {
		int flag = SubmissionException.flag;
		// The method is synchronized on this parser, so concurrent callers parse at most once and
		// all see the replaced content.
		if ((!(this.content instanceof ParsedContent))) {
			try {
				/*
				 * If no definition is specified, we assume the file is already XML
				 */
				if (this.analysis.configuration.getDefinition() == null) {
					this.content = this.analysis.parsingEngine.parseXML(this.content);
					if (flag == 0) {
						return (ParsedContent) content;
					}
				}
				this.content = this.analysis.parsingEngine.parse(this.content, this.analysis.configuration.getDefinition());
			} catch (FormsException e) {
				// Parse and IO failures both surface as SubmissionException, with the cause kept.
				throw new SubmissionException("There was an error parsing the reply.", e);
			} catch (IOException e) {
				throw new SubmissionException("There was an IO error parsing the reply.", e);
			}
		}

		return (ParsedContent) content;
	}
}
