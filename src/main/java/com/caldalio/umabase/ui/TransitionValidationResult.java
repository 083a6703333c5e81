/*
 * Immutable outcome of validating a scene transition: either success, served as one shared
 * instance, or a failure giving an alternative scene, an error message id and whether that
 * alternative must itself be validated. Instances come only from the static factories because the
 * constructor is private.
 */
package com.caldalio.umabase.ui;

public class TransitionValidationResult {

	/**
	 * Its zeros make getAlternativeScene and getValidationErrorMessageId return 0 for a successful
	 * result.
	 */
	private static final TransitionValidationResult OK_RESULT=
			new TransitionValidationResult(true,0,0,false);

	private final boolean validated;
	private final int alternativeScene;
	private final int validationErrorMessageId;
	private final boolean needsValidateAlternative;

	private TransitionValidationResult(boolean validated, int alternativeScene, int validationErrorMessageId,
			boolean needsValidateAlternative){
		this.validated=validated;
		this.alternativeScene=alternativeScene;
		this.validationErrorMessageId=validationErrorMessageId;
		this.needsValidateAlternative=needsValidateAlternative;
	}

	public static TransitionValidationResult getOkResult(){
		return OK_RESULT;
	}

	/**
	 * Same as the three-argument form with needsValidateAlternative false.
	 */
	public static TransitionValidationResult createErrorResult(int alternativeScene, int validationErrorMessageId){
		return new TransitionValidationResult(false,alternativeScene,validationErrorMessageId,false);
	}

	public static TransitionValidationResult createErrorResult(int alternativeScene, int validationErrorMessageId,
			boolean needsValidateAlternative){
		return new TransitionValidationResult(false,alternativeScene,validationErrorMessageId,needsValidateAlternative);
	}

	public boolean isValidated(){
		return validated;
	}

	public int getAlternativeScene(){
		return alternativeScene;
	}

	public int getValidationErrorMessageId(){
		return validationErrorMessageId;
	}

	public boolean needsValidateAlternative(){
		return needsValidateAlternative;
	}

	@Override
	public String toString(){
		return "TransitionValidationResult{"+
				"validated="+validated+
				", alternativeScene="+alternativeScene+
				", validationErrorMessageId="+validationErrorMessageId+
				", needsValidateAlternative="+needsValidateAlternative+
				'}';
	}
}
