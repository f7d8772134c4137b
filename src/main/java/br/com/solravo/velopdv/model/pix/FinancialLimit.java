/*
 * Groups five BigDecimal figures on balance and credit: the real balance and its limit, a maximum
 * credit limit, and a monthly financial injection limit with the current month's total. Each
 * figure is set through either a fluent method that returns this or a plain setter, and is read
 * with a getter. No relation between the figures is computed or checked.
 */
package br.com.solravo.velopdv.model.pix;

import java.math.BigDecimal;

public class FinancialLimit {

	/**
	 * All five fields start null, so a figure that was never set reads back as null, not zero.
	 */
	private BigDecimal realBalanceLimit;
	private BigDecimal monthlyFinancialInjectionLimit;
	private BigDecimal realBalance;
	private BigDecimal maxCreditLimit;
	private BigDecimal currentMonthlyFinancialInjection;
	
	/**
	 * Fluent setter: it stores the value and returns the same instance. For example, new
	 * FinancialLimit().realBalance(a).maxCreditLimit(b) fills two fields on one object, and a
	 * later call for the same field overwrites the earlier value.
	 */
	public FinancialLimit realBalanceLimit(BigDecimal realBalanceLimit) {
		this.realBalanceLimit = realBalanceLimit;
		return this;
	}

	public BigDecimal getRealBalanceLimit() {
		return realBalanceLimit;
	}

	public void setRealBalanceLimit(BigDecimal realBalanceLimit) {
		this.realBalanceLimit = realBalanceLimit;
	}

	public FinancialLimit monthlyFinancialInjectionLimit(BigDecimal monthlyFinancialInjectionLimit) {
		this.monthlyFinancialInjectionLimit = monthlyFinancialInjectionLimit;
		return this;
	}

	public BigDecimal getMonthlyFinancialInjectionLimit() {
		return monthlyFinancialInjectionLimit;
	}
	
	public void setMonthlyFinancialInjectionLimit(BigDecimal monthlyFinancialInjectionLimit) {
		this.monthlyFinancialInjectionLimit = monthlyFinancialInjectionLimit;
	}

	public FinancialLimit realBalance(BigDecimal realBalance) {
		this.realBalance = realBalance;
		return this;
	}

	public BigDecimal getRealBalance() {
		return realBalance;
	}
	
	public void setRealBalance(BigDecimal realBalance) {
		this.realBalance = realBalance;
	}

	public FinancialLimit maxCreditLimit(BigDecimal maxCreditLimit) {
		this.maxCreditLimit = maxCreditLimit;
		return this;
	}

	public BigDecimal getMaxCreditLimit() {
		return maxCreditLimit;
	}
	
	public void setMaxCreditLimit(BigDecimal maxCreditLimit) {
		this.maxCreditLimit = maxCreditLimit;
	}

	public FinancialLimit currentMonthlyFinancialInjection(BigDecimal currentMonthlyFinancialInjection) {
		this.currentMonthlyFinancialInjection = currentMonthlyFinancialInjection;
		return this;
	}

	public BigDecimal getCurrentMonthlyFinancialInjection() {
		return currentMonthlyFinancialInjection;
	}

	public void setCurrentMonthlyFinancialInjection(BigDecimal currentMonthlyFinancialInjection) {
		this.currentMonthlyFinancialInjection = currentMonthlyFinancialInjection;
	}

}
