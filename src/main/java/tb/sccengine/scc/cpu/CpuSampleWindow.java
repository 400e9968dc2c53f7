/*
 * Ring of five samples with a running sum: addSample overwrites the oldest slot and wraps the
 * index, lastValue keeps the newest sample.
 */
package tb.sccengine.scc.cpu;

import java.util.Arrays;

final class CpuSampleWindow 
{
	final private int size = 5;
		
	private double[] samples = new double[size];
	
	private int index;
	
	private double sum;
	
	double lastValue;
	
	public CpuSampleWindow(){};

	public final void reset()
	{
		Arrays.fill(samples, 0.0);
		index = 0;
		sum = 0.0;
		lastValue = 0.0;
		return;
	}
	
	public final void addSample(double sample)
	{
		// Drop the oldest sample from the running sum.
		sum -= samples[index];
		
		samples[index]= sample;
		
		index += 1;
		
		lastValue = sample;
		
		sum += sample;
		
		if (index >= size) index = 0;
			
		return;
	}

	private double getLastValue()
	{
		return lastValue;
	}

	public final double getAverage()
	{
		// Divides by capacity rather than by samples added, e.g. one sample of 0.5 averages 0.1.
		return sum / size;
	}
	
}
